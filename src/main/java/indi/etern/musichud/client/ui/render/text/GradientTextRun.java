package indi.etern.musichud.client.ui.render.text;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3x2f;

/**
 * One prepared gradient-text run, drawn with its own pipeline and texture.
 *
 * @see GradientSpec
 */
public interface GradientTextRun {
    /**
     * Read by GradientTextRenderState for each element. texture() is read once per state and its
     * result cached.
     */
    RenderPipeline pipeline();

    GpuTextureView texture();

    /**
     * Writes this run's vertices into {@code vertices}, using the given pose, gradient,
     * alpha and edge fade.
     */
    void writeVertices(VertexConsumer vertices, float depth, Matrix3x2f pose,
                       GradientSpec gradient, float alpha, TextEdgeFade fade);
}
