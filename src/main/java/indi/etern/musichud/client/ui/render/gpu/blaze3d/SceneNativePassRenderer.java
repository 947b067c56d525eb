/*
 * Builds render pipelines whose shaders live in the music_hud namespace and draws one triangle
 * into a destination texture view with them. Both pipeline builders derive the pipeline location
 * and shader paths from a single name, and both turn off depth testing, depth writes, culling and
 * blending; they differ only in the vertex shader and the vertex format. draw must run on the
 * render thread and reuses a vertex buffer it creates on the first call, so one instance owns that
 * buffer until close releases it.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.resources.ResourceLocation;

/// Submits one fullscreen native render pass.
final class SceneNativePassRenderer implements AutoCloseable {
    /// Small vertex buffer bound for the fullscreen draw; it is created lazily and never filled.
    private GpuBuffer fullscreenVertices;

    /**
     * Pairs the shared core/fullscreen vertex shader with core/<fragment>; for fragment "blur" the
     * location is music_hud:pipeline/blur and the fragment shader is music_hud:core/blur. With the
     * EMPTY vertex format, the vertex shader reads no per-vertex attributes.
     */
    public static RenderPipeline.Builder pipeline(String fragment) {
        return RenderPipeline.builder()
                .withLocation(id("pipeline/" + fragment))
                .withVertexShader(id("core/fullscreen"))
                .withFragmentShader(id("core/" + fragment))
                .withVertexFormat(DefaultVertexFormat.EMPTY, VertexFormat.Mode.TRIANGLES)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withCull(false)
                .withoutBlend();
    }

    /// Like the fullscreen pipeline, but with its own vertex shader and a position/texture vertex stream.
    public static RenderPipeline.Builder meshPipeline(String shader) {
        return RenderPipeline.builder()
                .withLocation(id("pipeline/" + shader))
                .withVertexShader(id("core/" + shader))
                .withFragmentShader(id("core/" + shader))
                .withVertexFormat(DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.TRIANGLES)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withCull(false)
                .withoutBlend();
    }

    /**
     * Every location built here is in the music_hud namespace, so pipeline and shader paths are
     * relative to it.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("music_hud", path);
    }

    public void draw(
            RenderPipeline pipeline,
            GpuTextureView destination,
            Map<String, GpuTextureView> textures,
            Map<String, GpuBufferSlice> uniforms
    ) {
        RenderSystem.assertOnRenderThread();
        // Compares both the view itself and its underlying texture, so two different views of the
        // destination texture are rejected as well.
        if (textures.values().stream().anyMatch(source -> source == destination || source.texture() == destination.texture()))
            throw new IllegalArgumentException("Scene pass cannot sample its own attachment");
        // Allocated on the first draw and reused by later draws until close.
        if (fullscreenVertices == null) {
            fullscreenVertices = RenderSystem.getDevice().createBuffer(() -> "MusicHud fullscreen", 32, 16);
        }
        // try-with-resources ends the pass even if binding or drawing throws; the empty
        // OptionalInt requests no clear, so the destination keeps its existing contents.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "MusicHud scene pass", destination, OptionalInt.empty())) {
            pass.setPipeline(pipeline);
            pass.setVertexBuffer(0, fullscreenVertices);
            // Map keys are passed as the sampler and uniform names, so they have to match the
            // names the pipeline's shaders declare.
            textures.forEach(pass::bindSampler);
            uniforms.forEach(pass::setUniform);
            // Three vertices starting at vertex 0 make exactly one triangle in TRIANGLES mode.
            pass.draw(0, 3);
        }
    }

    @Override
    public void close() {
        RenderSystem.assertOnRenderThread();
        // The null check and reset let close be called more than once; a later draw allocates a
        // fresh buffer.
        if (fullscreenVertices != null) {
            fullscreenVertices.close();
            fullscreenVertices = null;
        }
    }
}
