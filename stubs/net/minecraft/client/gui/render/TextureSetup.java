// Stand-in for the textures a GUI element samples.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.client.Minecraft;

public record TextureSetup(GpuTextureView texture0, GpuTextureView texture1, GpuTextureView texture2) {
    public static TextureSetup singleTextureWithLightmap(GpuTextureView texture) {
        return new TextureSetup(texture, null, Minecraft.getInstance().lightmap);
    }
}
