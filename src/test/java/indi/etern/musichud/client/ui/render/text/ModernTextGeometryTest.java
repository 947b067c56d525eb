package indi.etern.musichud.client.ui.render.text;

import static indi.etern.musichud.client.ui.render.text.VanillaTextGeometryTest.RED_TO_BLUE;
import static indi.etern.musichud.client.ui.render.text.VanillaTextGeometryTest.vertices;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;

import icyllis.modernui.mc.text.GLBakedGlyph;
import icyllis.modernui.mc.text.GlyphManager;
import icyllis.modernui.mc.text.ModernTextRenderer;
import icyllis.modernui.mc.text.TextRenderType;

import indi.etern.musichud.client.ui.render.pipeline.SceneRenderPipelines;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.joml.Matrix3x2f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModernTextGeometryTest {
    static final RenderPipeline MASK = SceneRenderPipelines.GRADIENT_TEXT;
    /**
     * Identity pose: no scale and no rotation.
     */
    static final Matrix3x2f ID = new Matrix3x2f();

    @BeforeAll
    static void boot() {
        Minecraft.boot(false);
    }

    static List<GradientTextRenderState> build(String text, TextEdgeFade fade, Matrix3x2f pose) {
        return ModernTextGeometry.build(Minecraft.getInstance().font, text, 0, 0, RED_TO_BLUE, 0.5f, fade, null, pose);
    }

    @Test
    void recoloursQuadEdgesWithAlphaAndFade() {
        // "ab" spans 11 units, 'b' from 5.5 to 10.5.
        GradientTextRenderState state = build("ab", new TextEdgeFade(0, 11, 2), ID).getFirst();
        List<Vertex> vertices = vertices(state);
        assertSame(MASK, state.pipeline());
        assertSame(GlyphManager.getInstance().getFontTexture(), state.textureSetup().texture0());
        // Vertex 4 starts 'b' at 5.5, halfway along 11 units, so red and blue mix to 0x800080. The
        // 0.5 alpha becomes 0x7F, and vertex 0 at the fade edge gets alpha 0.
        assertEquals(List.of(0x00FF0000, 0x7F800080, RED_TO_BLUE.sample(10.5f / 11, 0.125f)), List.of(vertices.get(0).color, vertices.get(4).color, vertices.get(6).color));
    }

    @Test
    void splitsRunsByPipelineAndTextureAndSkipsBlankGlyphs() {
        // Emoji, then one glyph from each of the two bitmap fonts.
        List<GradientTextRenderState> states = build("a b\uD83D\uDE00\uE000\uE080c", null, ID);
        RenderPipeline bitmap = TextRenderType.getPipelineForGui(0, true);
        // The first run holds 'a' and 'b' as two quads (8 vertices) because the blank space adds
        // none. The emoji and the two bitmap glyphs each get a one-quad run, and 'c' starts a new
        // mask run.
        assertEquals(List.of(MASK, TextRenderType.getPipelineForGui(0, false), bitmap, bitmap, MASK), states.stream().map(GradientTextRenderState::pipeline).toList());
        assertEquals(List.of(8, 4, 4, 4, 4), states.stream().map(s -> vertices(s).size()).toList());
        // The two bitmap glyphs share a pipeline but sit on different textures, and that alone
        // splits them.
        assertNotSame(states.get(2).textureSetup().texture0(), states.get(3).textureSetup().texture0());
    }

    @Test
    void emptyTextBuildsNothing() {
        assertEquals(List.of(), build("", null, ID));
        // A formatting code with no text after it also builds no state.
        assertEquals(List.of(), build("\u00A7o", null, ID));
    }

    static GradientTextRenderState single(Matrix3x2f pose) {
        return build("a", null, pose).getFirst();
    }

    @Test
    void choosesTheModeFromThePose() {
        RenderPipeline sdf = TextRenderType.getPipelineForGui(1, false);
        GradientTextRenderState translated = single(new Matrix3x2f().translation(10.25f, 6));
        assertSame(MASK, translated.pipeline());
        assertEquals(9.75f, vertices(translated).getFirst().x, 1e-4f);
        // Scale 3 is past the device-scaled limit: SDF, 8 units high and not widened.
        GradientTextRenderState scaled = single(new Matrix3x2f().scaling(3));
        assertSame(sdf, scaled.pipeline());
        // The quad is 8 units high, times the pose scale 3, giving 24.
        assertEquals(24, vertices(scaled).get(1).y - vertices(scaled).get(0).y, 1e-4f);
        Matrix3x2f rotation = new Matrix3x2f().rotation(0.5f);
        // While SDF is allowed in 2D, a rotation also selects SDF.
        assertSame(sdf, single(rotation).pipeline());
        try {
            ModernTextRenderer.sAllowSDFTextIn2D = false;
            assertSame(MASK, single(rotation).pipeline());
            ModernTextRenderer.sAllowSDFTextIn2D = true;
            ModernTextRenderer.sComputeDeviceFontSize = false;
            // With device font sizing off, scale 1.5 also selects SDF.
            assertSame(sdf, single(new Matrix3x2f().scaling(1.5f)).pipeline());
        } finally {
            // Both flags are static and shared by every later test, so they are reset even when an
            // assertion fails.
            ModernTextRenderer.sAllowSDFTextIn2D = true;
            ModernTextRenderer.sComputeDeviceFontSize = true;
        }
    }

    @Test
    void deviceScaledMaskSnapsToPixelsAndWidensByOne() {
        // Density 3: 'b' at 5.5 snaps to 17/3; its 15x24 px quad grows 1/3 unit on each side.
        List<Vertex> b = vertices(build("ab", null, new Matrix3x2f().scaling(1.5f)).getFirst()).subList(4, 8);
        // Left edge: 17/3 less the 1/3 widening is 16/3 units, and times the pose scale 1.5 that
        // gives 8. Right edge: 17/3 + 15/3 + 1/3 = 11 units, which gives 16.5.
        assertEquals(8.0f, b.get(0).x, 1e-4f);
        // Top edge: 0 widened to -1/3, which gives -0.5. Bottom edge: 24/3 + 1/3 = 25/3 units,
        // which gives 12.5.
        assertEquals(-0.5f, b.get(0).y, 1e-4f);
        assertEquals(16.5f, b.get(2).x, 1e-4f);
        assertEquals(12.5f, b.get(2).y, 1e-4f);
        // The extra pixel moves u back from 2/16 by one of the glyph's 15 pixel columns, each 1/16
        // / 15 of the texture wide.
        assertEquals(2 / 16f - 1 / 16f / 15, b.get(0).u, 1e-6f);
    }

    @Test
    void emojiStayWhiteWithAlphaOnly() {
        // Emoji keep their own colours: every vertex is white, and only the 0.5 alpha appears, as
        // 0x7F.
        assertTrue(vertices(build("\uD83D\uDE00", null, ID).getFirst()).stream().allMatch(v -> v.color == 0x7FFFFFFF));
    }

    @Test
    void fakeItalicSkewsAQuarterUnitPerUnitOfHeight() {
        List<Vertex> vertices = vertices(build("\u00A7o\uE000", null, ID).getFirst());
        assertEquals(List.of(1.75f, -0.25f), List.of(vertices.get(0).x, vertices.get(1).x));
    }

    @Test
    void obfuscatedGlyphsComeFromTheFastCharSet() {
        List<GLBakedGlyph> chars = GlyphManager.getInstance().lookupFastChars(GlyphManager.DEFAULT_FONT, 16, 'a').glyphs;
        List<Vertex> vertices = vertices(build("\u00A7kab", null, ID).getFirst());
        for (int i = 0; i < vertices.size(); i += 4) {
            // Each quad's centre lies in the cell of a glyph of the set.
            float u = (vertices.get(i).u + vertices.get(i + 2).u) / 2;
            float v = (vertices.get(i).v + vertices.get(i + 2).v) / 2;
            assertTrue(chars.stream().anyMatch(g -> g.u1 < u && u < g.u2 && g.v1 < v && v < g.v2));
        }
    }
}
