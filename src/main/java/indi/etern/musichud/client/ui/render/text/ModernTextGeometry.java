/*
 * Turns a string into gradient-coloured text draw states using Modern UI's text layout and glyph
 * atlases. build looks up the cached layout and calls resolveDraw to choose a render mode and
 * pixel density from the pose. It bakes the layout's glyphs at the matching font size into a
 * shared cache, then splits consecutive glyphs into runs that share a pipeline and texture. Each
 * run later fetches the same cached glyphs and writes one quad per glyph, colouring the left and
 * right edges from the gradient and edge fade. The cache is a WeakHashMap keyed by layout, so its
 * entries can be dropped once a layout is no longer strongly referenced.
 */
package indi.etern.musichud.client.ui.render.text;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexConsumer;

import icyllis.modernui.mc.text.BitmapFont;
import icyllis.modernui.mc.text.GLBakedGlyph;
import icyllis.modernui.mc.text.GlyphManager;
import icyllis.modernui.mc.text.ModernTextRenderer;
import icyllis.modernui.mc.text.TextLayout;
import icyllis.modernui.mc.text.TextLayoutEngine;
import icyllis.modernui.mc.text.TextLayoutProcessor;
import icyllis.modernui.mc.text.TextRenderType;

import indi.etern.musichud.client.ui.render.pipeline.SceneRenderPipelines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

public final class ModernTextGeometry {
    private static final Random OBFUSCATED_RANDOM = new Random();
    /**
     * For each layout, maps a baked font size to an array of baked glyphs indexed like the
     * layout's glyph arrays.
     */
    private static final Map<TextLayout, Map<Integer, GLBakedGlyph[]>> GLYPH_CACHE = new WeakHashMap<>();

    private ModernTextGeometry() {
    }

    /**
     * Returns one render state per run, in glyph order, or an empty list when the layout has no
     * glyphs and an advance of at most 1.
     */
    public static List<GradientTextRenderState> build(Font font, String text, int x, int y, GradientSpec gradient, float alpha, TextEdgeFade fade, @Nullable ScreenRectangle scissor, Matrix3x2f pose) {
        TextLayout layout = TextLayoutEngine.getInstance().lookupVanillaLayout(text);
        // Clamped to at least 1 so gradient positions never divide by zero; a zero-width layout
        // gets 1.
        float totalAdvance = Math.max(1.0f, layout.getTotalAdvance());
        if (totalAdvance <= 1.0f && layout.getGlyphs().length == 0) {
            return List.of();
        }
        int createdResLevel = layout.getCreatedResLevel();
        DrawSetup setup = resolveDraw(pose, x, y, createdResLevel);
        int preferredMode = setup.mode();
        float density;
        // mode 0: standard mask, 1: SDF, 4: standard mask rendered at the device-scaled font size
        if (preferredMode == 1) {
            density = TextLayoutEngine.adjustPixelDensityForSDF(createdResLevel);
        } else if (preferredMode == 4) {
            // A scale this small or negative would make the density zero or negative and its
            // inverse meaningless, so nothing is drawn.
            if (setup.uniformScale() <= 0.001f) {
                return List.of();
            }
            // Glyphs are baked at the device-scaled density, e.g. res level 2 at scale 1.5 gives
            // density 3, and the mode then falls back to 0 so the direct-mask path is used at that
            // size.
            density = createdResLevel * setup.uniformScale();
            preferredMode = 0;
        } else {
            density = createdResLevel;
        }
        float invDensity = 1.0f / density;
        int fontSize = TextLayoutProcessor.computeFontSize(density);
        boolean directMask = preferredMode == 0;
        // Bakes the glyphs now so the cached array is already present when the runs call
        // bakedGlyphs again in writeVertices; the return value is not needed here.
        bakedGlyphs(layout, fontSize);
        int[] flags = layout.getGlyphFlags();
        List<GradientTextRenderState> states = new ArrayList<>();
        int start = 0;
        RunKey currentKey = null;
        // Runs one step past the end with a null key so the last run is flushed. A run is closed
        // whenever the key changes, e.g. keys A A B give runs [0,2) and [2,3); the i > start check
        // stops an empty run at i = 0, where currentKey is still null.
        for (int i = 0; i <= flags.length; i++) {
            RunKey key = i == flags.length ? null : keyOf(layout, flags[i], i, preferredMode, directMask);
            if (i > start && (key == null || !key.equals(currentKey))) {
                GradientTextRun run = new ModernTextRun(layout, start, i, fontSize, density, invDensity, directMask, currentKey.pipeline, currentKey.kind, currentKey.bitmapFont, currentKey.isColorEmoji, setup.originX(), setup.originY(), totalAdvance);
                states.add(new GradientTextRenderState(setup.pose(), run, gradient, alpha, fade, scissor));
                start = i;
            }
            currentKey = key;
        }
        return states;
    }

    /**
     * Copies the pose so the caller's matrix is untouched. Mode 0 is picked for a pure
     * translation, mode 4 for an axis-aligned uniform scale when device font sizing is on,
     * otherwise SDF when it is allowed, else 0. With device font sizing on, a translation or
     * uniform-scale pose then has its translation folded into the origin, and the scale decides
     * the final mode.
     */
    private static DrawSetup resolveDraw(Matrix3x2f pose, float x, float y, int createdResLevel) {
        Matrix3x2f ctm = new Matrix3x2f(pose);
        int mode;
        boolean pureTranslation;
        if (approxZero(ctm.m01) && approxZero(ctm.m10) && approxEqual(ctm.m00, 1.0f) && approxEqual(ctm.m11, 1.0f)) {
            mode = 0;
            pureTranslation = true;
        } else {
            pureTranslation = false;
            if (ModernTextRenderer.sComputeDeviceFontSize && approxZero(ctm.m01) && approxZero(ctm.m10) && approxEqual(ctm.m00, ctm.m11)) {
                mode = 4;
            } else if (ModernTextRenderer.sAllowSDFTextIn2D) {
                mode = 1;
            } else {
                mode = 0;
            }
        }
        float uniformScale = 1.0f;
        if (ModernTextRenderer.sComputeDeviceFontSize && (pureTranslation || mode == 4)) {
            // Dividing by the scale puts the translation into text units, e.g. scale 2 and
            // translation 10 give x += 5, and the scaled pose maps x + 5 back to 2x + 10.
            x += ctm.m20 / ctm.m00;
            y += ctm.m21 / ctm.m11;
            ctm.m20 = 0.0f;
            ctm.m21 = 0.0f;
            uniformScale = ctm.m00;
            if (approxEqual(uniformScale, 1.0f)) {
                mode = 0;
            } else {
                // Because density is resLevel × scale, this limit is the scale at which the
                // density reaches the SDF minimum, and it is never below 1; any larger scale
                // switches to SDF if allowed, or to plain mode 0.
                float upperLimit = Math.max(1.0f, (float) TextLayoutEngine.sMinPixelDensityForSDF / createdResLevel);
                if (uniformScale <= upperLimit) {
                    mode = 4;
                } else {
                    mode = ModernTextRenderer.sAllowSDFTextIn2D ? 1 : 0;
                }
            }
        }
        return new DrawSetup(mode, ctm, x, y, uniformScale);
    }

    /**
     * Tolerance of 1e-5 for matrix entries that should be exactly zero.
     */
    private static boolean approxZero(float value) {
        return Math.abs(value) <= 1e-05f;
    }

    private static boolean approxEqual(float a, float b) {
        return Math.abs(a - b) <= 1e-05f;
    }

    /**
     * pose is the copied matrix, with its translation zeroed when it was folded into originX and
     * originY.
     */
    private record DrawSetup(int mode, Matrix3x2f pose, float originX, float originY, float uniformScale) {
    }

    private enum TextureKind {
        FONT,
        EMOJI,
        BITMAP
    }

    /**
     * Record equality over all four fields decides whether adjacent glyphs can share one run and
     * draw.
     */
    private record RunKey(RenderPipeline pipeline, TextureKind kind, @Nullable BitmapFont bitmapFont,
                          boolean isColorEmoji) {
    }

    /**
     * Flag bit 0x20000000 marks a glyph drawn from a bitmap. Glyphs whose font is a BitmapFont get
     * a per-font BITMAP key; other bitmap glyphs are treated as colour emoji. Ordinary glyphs use
     * the gradient pipeline in direct-mask mode and Modern UI's GUI pipeline for the chosen mode
     * otherwise.
     */
    private static RunKey keyOf(TextLayout layout, int bits, int index, int preferredMode, boolean directMask) {
        // bitmap replacement: emoji or bitmap font glyph
        if ((bits & 0x20000000) != 0) {
            if (layout.getFont(index) instanceof BitmapFont bitmapFont) {
                return new RunKey(TextRenderType.getPipelineForGui(0, true), TextureKind.BITMAP, bitmapFont, false);
            }
            return new RunKey(TextRenderType.getPipelineForGui(0, false), TextureKind.EMOJI, null, true);
        }
        return new RunKey(directMask ? SceneRenderPipelines.GRADIENT_TEXT : TextRenderType.getPipelineForGui(preferredMode, false), TextureKind.FONT, null, false);
    }

    /**
     * Each layout and font size pair is baked once; array slots can be null, and glyphAt handles
     * that.
     */
    private static GLBakedGlyph[] bakedGlyphs(TextLayout layout, int fontSize) {
        return GLYPH_CACHE.computeIfAbsent(layout, k -> new HashMap<>()).computeIfAbsent(fontSize, size -> {
            int[] glyphIds = layout.getGlyphs();
            int[] flags = layout.getGlyphFlags();
            var manager = GlyphManager.getInstance();
            GLBakedGlyph[] glyphs = new GLBakedGlyph[glyphIds.length];
            for (int i = 0; i < glyphs.length; i++) {
                // obfuscated glyphs use a set of same-width characters picked at random
                glyphs[i] = (flags[i] & 0x10000000) != 0
                        ? manager.lookupFastChars(layout.getFont(i), size, glyphIds[i])
                        : manager.lookupGlyph(layout.getFont(i), size, glyphIds[i]);
            }
            return glyphs;
        });
    }

    /**
     * Draws layout glyphs in the index range [start, end), using the density, pipeline and origin
     * fixed by build.
     */
    private static final class ModernTextRun implements GradientTextRun {
        private final TextLayout layout;
        private final int start;
        private final int end;
        private final int fontSize;
        private final float density;
        private final float invDensity;
        private final boolean directMask;
        private final RenderPipeline pipeline;
        private final TextureKind kind;
        @Nullable
        private final BitmapFont bitmapFont;
        private final boolean isColorEmoji;
        private final float originX;
        private final float originY;
        private final float totalAdvance;

        ModernTextRun(TextLayout layout, int start, int end, int fontSize, float density, float invDensity, boolean directMask, RenderPipeline pipeline, TextureKind kind, @Nullable BitmapFont bitmapFont, boolean isColorEmoji, float originX, float originY, float totalAdvance) {
            this.layout = layout;
            this.start = start;
            this.end = end;
            this.fontSize = fontSize;
            this.density = density;
            this.invDensity = invDensity;
            this.directMask = directMask;
            this.pipeline = pipeline;
            this.kind = kind;
            this.bitmapFont = bitmapFont;
            this.isColorEmoji = isColorEmoji;
            this.originX = originX;
            this.originY = originY;
            this.totalAdvance = totalAdvance;
        }

        @Override
        public RenderPipeline pipeline() {
            return pipeline;
        }

        @Override
        public GpuTextureView texture() {
            var manager = GlyphManager.getInstance();
            return switch (kind) {
                case FONT -> manager.getFontTexture();
                case EMOJI -> manager.getEmojiTexture();
                case BITMAP -> manager.getCurrentTexture(bitmapFont);
            };
        }

        @Override
        public void writeVertices(VertexConsumer consumer, float z, Matrix3x2f pose, GradientSpec gradient, float alpha, TextEdgeFade fade) {
            GLBakedGlyph[] bakedGlyphs = ModernTextGeometry.bakedGlyphs(layout, fontSize);
            float[] positions = layout.getPositions();
            int[] flags = layout.getGlyphFlags();
            for (int i = start; i < end; i++) {
                GLBakedGlyph glyph = glyphAt(bakedGlyphs, i, flags[i]);
                if (glyph == null || glyph.x == Integer.MIN_VALUE) {
                    continue;
                }
                int bits = flags[i];
                boolean bitmapReplacement = (bits & 0x20000000) != 0;
                boolean fakeItalic = false;
                int ascent = 0;
                float localX;
                float localY;
                float w;
                float h;
                if (bitmapReplacement) {
                    float scaleFactor;
                    if (!isColorEmoji) {
                        // Bitmap-font metrics are divided by 8, and the ascent used for the italic
                        // skew is the negated top offset in those units; emoji use their own scale
                        // from the base font size and a fixed ascent of 7.
                        ascent = -glyph.y / 8;
                        scaleFactor = 1.0f / 8.0f;
                    } else {
                        ascent = 7;
                        scaleFactor = TextLayoutProcessor.sBaseFontSize / 64.0f;
                    }
                    fakeItalic = (bits & 0x2000000) != 0;
                    // Positions are interleaved x, y pairs, so glyph 3 reads positions[6] and
                    // positions[7].
                    localX = positions[i << 1] + glyph.x * scaleFactor;
                    localY = TextLayout.sBaselineOffset + positions[(i << 1) | 1] + glyph.y * scaleFactor;
                    w = glyph.width * scaleFactor;
                    h = glyph.height * scaleFactor;
                } else {
                    localX = positions[i << 1] + glyph.x * invDensity;
                    localY = TextLayout.sBaselineOffset + positions[(i << 1) | 1] + glyph.y * invDensity;
                    w = glyph.width * invDensity;
                    h = glyph.height * invDensity;
                }
                // snap to the device pixel grid
                if (directMask) {
                    // E.g. density 2 and localX 3.3 give round(6.6) = 7, i.e. 3.5.
                    localX = Math.round(localX * density) * invDensity;
                    localY = Math.round(localY * density) * invDensity;
                }
                // The fade is sampled at both quad edges, and the vertex colours blend between
                // them across the glyph.
                float leftAlpha = alpha * fade.factorAt(localX);
                float rightAlpha = alpha * fade.factorAt(localX + w);
                final int colorLeft;
                final int colorRight;
                if (isColorEmoji) {
                    // Emoji keep their texture colours: white RGB with only alpha applied, e.g.
                    // alpha 0.5 gives 127 and 0x7FFFFFFF.
                    colorLeft = (Math.clamp((int) (leftAlpha * 255.0f), 0, 255) << 24) | 0x00FFFFFF;
                    colorRight = (Math.clamp((int) (rightAlpha * 255.0f), 0, 255) << 24) | 0x00FFFFFF;
                } else {
                    // The gradient position is the fraction of the total advance, e.g. localX 30
                    // in an advance of 60 samples at 0.5.
                    colorLeft = gradient.sample(localX / totalAdvance, leftAlpha);
                    colorRight = gradient.sample((localX + w) / totalAdvance, rightAlpha);
                }
                float upSkew = 0.0f;
                float downSkew = 0.0f;
                if (fakeItalic) {
                    // The top edge shifts right by a quarter of the ascent and the bottom by a
                    // quarter of (ascent - h), e.g. ascent 7 and h 9 give +1.75 and -0.5.
                    upSkew = 0.25f * ascent;
                    downSkew = 0.25f * (ascent - h);
                }
                float rx = originX + localX;
                float ry = originY + localY;
                float u1 = glyph.u1;
                float v1 = glyph.v1;
                float u2 = glyph.u2;
                float v2 = glyph.v2;
                // expand the quad by one device pixel on each side
                if (directMask && !bitmapReplacement) {
                    // du and dv are one texel in UV units; at the baked density one texel is one
                    // device pixel, so growing the quad by one pixel and the UVs by one texel on
                    // each side keeps the glyph mapping unchanged.
                    float du = (u2 - u1) / glyph.width;
                    float dv = (v2 - v1) / glyph.height;
                    rx -= invDensity;
                    ry -= invDensity;
                    w += 2.0f * invDensity;
                    h += 2.0f * invDensity;
                    u1 -= du;
                    v1 -= dv;
                    u2 += du;
                    v2 += dv;
                }
                // 15728880 is 0xF000F0, the packed full-brightness light value.
                consumer.addVertexWith2DPose(pose, rx + upSkew, ry, z).setColor(colorLeft).setUv(u1, v1).setLight(15728880);
                consumer.addVertexWith2DPose(pose, rx + downSkew, ry + h, z).setColor(colorLeft).setUv(u1, v2).setLight(15728880);
                consumer.addVertexWith2DPose(pose, rx + w + downSkew, ry + h, z).setColor(colorRight).setUv(u2, v2).setLight(15728880);
                consumer.addVertexWith2DPose(pose, rx + w + upSkew, ry, z).setColor(colorRight).setUv(u2, v1).setLight(15728880);
            }
        }

        @Nullable
        private static GLBakedGlyph glyphAt(GLBakedGlyph[] bakedGlyphs, int index, int bits) {
            GLBakedGlyph glyph = bakedGlyphs[index];
            if (glyph == null) {
                return null;
            }
            if ((bits & 0x10000000) != 0) {
                GlyphManager.FastCharSet chars = (GlyphManager.FastCharSet) glyph;
                if (chars.glyphs.isEmpty()) {
                    return null;
                }
                return chars.glyphs.get(OBFUSCATED_RANDOM.nextInt(chars.glyphs.size()));
            }
            return glyph;
        }
    }
}
