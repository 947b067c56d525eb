// Stand-in for the game's texture base: a Blaze3D texture and its view.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;
    protected GpuTextureView textureView;

    public GpuTexture getTexture() {
        return texture;
    }

    public GpuTextureView getTextureView() {
        return textureView;
    }

    public void setFilter(boolean blur, boolean mipmap) {
        texture.setTextureFilter(blur ? FilterMode.LINEAR : FilterMode.NEAREST, mipmap);
    }

    public void setClamp(boolean clamp) {
        texture.setAddressMode(clamp ? AddressMode.CLAMP_TO_EDGE : AddressMode.REPEAT);
    }

    @Override
    public void close() {
        if (texture != null) {
            textureView.close();
            texture.close();
            texture = null;
            textureView = null;
        }
    }
}
