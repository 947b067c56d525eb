/*
 * Builds gradient text draw states with Minecraft's own font renderer. The string is reordered
 * into visual order and prepared at x, y, glyph instances with a texture are collected, and
 * consecutive instances sharing a texture and pipeline form one run. Each run re-renders its
 * glyphs through a GradientVertexConsumer that applies the gradient, alpha and edge fade.
 */
package indi.etern.musichud.client.ui.render.text;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

public final class VanillaTextGeometry {
    private VanillaTextGeometry() {
    }

    public static List<GradientTextRenderState> build(Font font, String text, int x, int y, GradientSpec gradient, float alpha, TextEdgeFade fade, @Nullable ScreenRectangle scissor, Matrix3x2f pose) {
        FormattedCharSequence sequence = Language.getInstance().getVisualOrder(FormattedText.of(text));
        // Prepared in white with no drop shadow; the run's vertex consumer handles the final
        // colour.
        Font.PreparedText prepared = font.prepareText(sequence, x, y, -1, false, 0);
        List<BakedGlyph.GlyphInstance> instances = new ArrayList<>();
        // Only textured glyphs are kept; effect quads such as underlines are dropped because
        // acceptEffect does nothing.
        prepared.visit(new Font.GlyphVisitor() {
            @Override
            public void acceptGlyph(BakedGlyph.@NotNull GlyphInstance glyph) {
                if (glyph.glyph().textureView() != null) {
                    instances.add(glyph);
                }
            }

            @Override
            public void acceptEffect(@NotNull BakedGlyph glyph, BakedGlyph.@NotNull Effect effect) {
            }
        });
        if (instances.isEmpty()) {
            return List.of();
        }
        // The width of the whole sequence, clamped to at least 1 so gradient positions never
        // divide by zero.
        float totalAdvance = Math.max(1.0f, font.getSplitter().stringWidth(sequence));
        List<GradientTextRenderState> states = new ArrayList<>();
        int start = 0;
        // Each instance is compared with the first of the current run, and i == size flushes the
        // last run, e.g. textures A A B give [0,2) and [2,3).
        for (int i = 1; i <= instances.size(); i++) {
            if (i == instances.size() || !sameBatch(instances.get(start), instances.get(i))) {
                // A view over instances, which is not modified after this loop.
                List<BakedGlyph.GlyphInstance> runInstances = instances.subList(start, i);
                GradientTextRun run = new VanillaTextRun(runInstances, x, totalAdvance);
                states.add(new GradientTextRenderState(pose, run, gradient, alpha, fade, scissor));
                start = i;
            }
        }
        return states;
    }

    /**
     * Compares texture and pipeline by identity.
     */
    private static boolean sameBatch(BakedGlyph.GlyphInstance a, BakedGlyph.GlyphInstance b) {
        return a.glyph().textureView() == b.glyph().textureView() && a.glyph().guiPipeline() == b.glyph().guiPipeline();
    }

    private static final class VanillaTextRun implements GradientTextRun {
        private final List<BakedGlyph.GlyphInstance> instances;
        private final float originX;
        private final float totalAdvance;
        private final GpuTextureView texture;
        private final RenderPipeline pipeline;

        /**
         * Every run holds at least one instance, so the texture and pipeline can be taken from the
         * first.
         */
        VanillaTextRun(List<BakedGlyph.GlyphInstance> instances, float originX, float totalAdvance) {
            this.instances = instances;
            this.originX = originX;
            this.totalAdvance = totalAdvance;
            BakedGlyph first = instances.getFirst().glyph();
            this.texture = first.textureView();
            this.pipeline = first.guiPipeline();
        }

        @Override
        public RenderPipeline pipeline() {
            return pipeline;
        }

        @Override
        public GpuTextureView texture() {
            return texture;
        }

        @Override
        public void writeVertices(VertexConsumer consumer, float z, Matrix3x2f pose, GradientSpec gradient, float alpha, TextEdgeFade fade) {
            // renderChar needs a 4×4 matrix, so the 2D pose is widened and z is applied as a
            // translation.
            Matrix4f matrix = new Matrix4f().mul(pose).translate(0.0f, 0.0f, z);
            VertexConsumer wrapper = new GradientVertexConsumer(consumer, originX, totalAdvance, gradient, alpha, fade);
            for (BakedGlyph.GlyphInstance instance : instances) {
                BakedGlyph glyph = instance.glyph();
                if (glyph.textureView() == null) {
                    continue;
                }
                glyph.renderChar(instance, matrix, wrapper, 0xF000F0, true);
            }
        }
    }
}
