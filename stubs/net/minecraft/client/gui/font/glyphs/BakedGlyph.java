// Stand-in for the game's baked glyph: its page, GUI pipeline and a 5x8 box; renderChar writes one quad.
package net.minecraft.client.gui.font.glyphs;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public class BakedGlyph {
    private final GpuTextureView textureView;
    private final RenderPipeline guiPipeline;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public BakedGlyph(GpuTextureView textureView, RenderPipeline guiPipeline, float u0, float u1, float v0, float v1) {
        this.textureView = textureView;
        this.guiPipeline = guiPipeline;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** Null for a blank glyph. */
    public GpuTextureView textureView() {
        return textureView;
    }

    public RenderPipeline guiPipeline() {
        return guiPipeline;
    }

    /**
     * The flat flag is ignored and every glyph is a 5x8 box with no italic slant or bold offset,
     * unlike the game's, which uses each glyph's own bounds.
     */
    public void renderChar(GlyphInstance glyph, Matrix4f pose, VertexConsumer buffer, int packedLight, boolean flat) {
        float x0 = glyph.x();
        float x1 = x0 + 5;
        float y0 = glyph.y();
        float y1 = y0 + 8;
        buffer.addVertex(pose, x0, y0, 0).setColor(glyph.color()).setUv(u0, v0).setLight(packedLight);
        buffer.addVertex(pose, x0, y1, 0).setColor(glyph.color()).setUv(u0, v1).setLight(packedLight);
        buffer.addVertex(pose, x1, y1, 0).setColor(glyph.color()).setUv(u1, v1).setLight(packedLight);
        buffer.addVertex(pose, x1, y0, 0).setColor(glyph.color()).setUv(u1, v0).setLight(packedLight);
    }

    public record GlyphInstance(float x, float y, int color, BakedGlyph glyph) {
    }

    public record Effect() {
    }
}
