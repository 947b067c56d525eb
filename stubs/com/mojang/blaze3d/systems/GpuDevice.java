// Stand-in for Blaze3D's device interface: the members this project and the stand-ins call.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public interface GpuDevice {
    CommandEncoder createCommandEncoder();

    GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels);

    GpuTextureView createTextureView(GpuTexture texture);

    GpuBuffer createBuffer(Supplier<String> label, int usage, int size);

    GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data);

    int getMaxTextureSize();

    CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline);
}
