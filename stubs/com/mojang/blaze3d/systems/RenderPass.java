// Stand-in for Blaze3D's render pass: records what is bound and drawn, and applies each bound
// sampler's filter and address mode to its GL texture at draw time. Nothing is rasterized.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;

public class RenderPass implements AutoCloseable {
    public final GpuTextureView colorTexture;
    public final Map<String, GpuTextureView> samplers = new LinkedHashMap<>();
    public final Map<String, GpuBufferSlice> uniforms = new LinkedHashMap<>();
    /** The vertex count of each draw, or the index count of each indexed draw, in order. */
    public final List<Integer> draws = new ArrayList<>();
    public RenderPipeline pipeline;
    public GpuBuffer vertexBuffer;
    public GpuBuffer indexBuffer;
    public boolean closed;

    RenderPass(GpuTextureView colorTexture) {
        this.colorTexture = colorTexture;
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        this.vertexBuffer = buffer;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
        this.indexBuffer = buffer;
    }

    public void bindSampler(String name, GpuTextureView view) {
        samplers.put(name, view);
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        uniforms.put(name, slice);
    }

    public void draw(int firstVertex, int vertexCount) {
        applySamplers();
        draws.add(vertexCount);
    }

    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
        applySamplers();
        // Offsets and instanceCount are ignored, and nothing checks that a pipeline, buffers or
        // samplers are set; the real pass checks these before drawing.
        draws.add(indexCount);
    }

    private void applySamplers() {
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        for (GpuTextureView view : samplers.values()) {
            GlTexture texture = GlTexture.of(view.texture());
            GlStateManager._bindTexture(texture.glId());
            texture.flushModeChanges(GL11.GL_TEXTURE_2D);
        }
        GlStateManager._bindTexture(previous);
    }

    @Override
    public void close() {
        closed = true;
    }
}
