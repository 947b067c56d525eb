/*
 * Declares the scene's own Blaze3D render pipelines as constants built when the class loads.
 * GRADIENT_TEXT takes quads whose vertices carry position, colour, texture and lightmap
 * coordinates. A draw with it must bind both named samplers and both uniform buffers, and its
 * output is blended translucently. Its location and both shader stages use the music_hud
 * namespace.
 */
package indi.etern.musichud.client.ui.render.pipeline;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public final class SceneRenderPipelines {
    /// Direct-mask text: the glyph atlas (Sampler0) times the gradient vertex colour, lit by the
    /// lightmap (Sampler2), placed by the GUI's transforms and blended over what is drawn.
    public static final RenderPipeline GRADIENT_TEXT = RenderPipeline.builder()
            .withLocation(ResourceLocation.fromNamespaceAndPath("music_hud", "pipeline/gradient_text"))
            .withVertexShader(ResourceLocation.fromNamespaceAndPath("music_hud", "core/gradient_text"))
            .withFragmentShader(ResourceLocation.fromNamespaceAndPath("music_hud", "core/gradient_text"))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS)
            .withSampler("Sampler0")
            .withSampler("Sampler2")
            .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .withBlend(BlendFunction.TRANSLUCENT)
            .build();

    private SceneRenderPipelines() {
    }
}
