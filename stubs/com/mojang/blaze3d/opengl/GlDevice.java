// Stand-in for Blaze3D's OpenGL device: real GL textures, heap buffers, no drawing. A pipeline
// precompiles as valid when both shader sources resolve and name every sampler and uniform block.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class GlDevice implements GpuDevice {
    private final BiFunction<ResourceLocation, ShaderType, String> shaderSource;
    private final CommandEncoder encoder = new CommandEncoder();
    private int maxTextureSize;

    public GlDevice(BiFunction<ResourceLocation, ShaderType, String> shaderSource) {
        this.shaderSource = shaderSource;
    }

    @Override
    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    @Override
    public GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        int id = GlStateManager._genTexture();
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager._bindTexture(id);
        // Only mip level 0 is allocated, and always as RGBA8 whatever format is passed; the real
        // device allocates every mip level in the requested format.
        GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, null);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, mipLevels - 1);
        GlStateManager._bindTexture(previous);
        return new GlTexture(usage, label.get(), format, width, height, depthOrLayers, mipLevels, id);
    }

    @Override
    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return new GpuBuffer(usage, size);
    }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = new GpuBuffer(usage, data.remaining());
        buffer.data().put(0, data, data.position(), data.remaining());
        return buffer;
    }

    @Override
    public int getMaxTextureSize() {
        if (maxTextureSize == 0) maxTextureSize = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
        return maxTextureSize;
    }

    @Override
    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
        String vertex = shaderSource.apply(pipeline.getVertexShader(), ShaderType.VERTEX);
        String fragment = shaderSource.apply(pipeline.getFragmentShader(), ShaderType.FRAGMENT);
        boolean valid = vertex != null && fragment != null && Stream.concat(pipeline.getSamplers().stream(), pipeline.getUniforms().stream())
                .allMatch(name -> vertex.contains(name) || fragment.contains(name));
        return () -> valid;
    }
}
