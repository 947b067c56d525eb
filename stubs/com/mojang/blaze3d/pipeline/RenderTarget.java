// Stand-in for Blaze3D's render target: a colour texture of the given size.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public class RenderTarget {
    public final int width;
    public final int height;
    private final GpuTextureView colorTextureView;

    public RenderTarget(GpuDevice device, String label, int width, int height) {
        this.width = width;
        this.height = height;
        // No depth texture is made, unlike the real target, which can own one.
        this.colorTextureView = device.createTextureView(device.createTexture(() -> label,
                GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING, TextureFormat.RGBA8, width, height, 1, 1));
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }
}
