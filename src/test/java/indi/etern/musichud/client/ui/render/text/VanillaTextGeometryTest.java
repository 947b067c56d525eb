/*
 * Checks that VanillaTextGeometry.build turns a string into render states whose vertices take a
 * gradient colour sampled at each vertex's x before the pose, with alpha scaled by a fade. The
 * build helper fixes the font, x 10, y 0, red-to-blue and alpha 0.5. The vertices helper feeds
 * states into a recording BufferBuilder and reads them back. The last two tests check GradientSpec
 * and TextEdgeFade on their own.
 */
package indi.etern.musichud.client.ui.render.text;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.joml.Matrix3x2f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VanillaTextGeometryTest {
    static final GradientSpec RED_TO_BLUE = new GradientSpec(0xFF0000, 0x0000FF);

    @BeforeAll
    static void boot() {
        // Runs once before all tests, since build and the lightmap check read
        // Minecraft.getInstance().
        Minecraft.boot(false);
    }

    static List<Vertex> vertices(GradientTextRenderState... states) {
        BufferBuilder buffer = new BufferBuilder();
        // Every state appends to the same buffer, so several states give their vertices one after
        // another, in order.
        for (GradientTextRenderState state : states) state.buildVertices(buffer, 0);
        return buffer.vertices;
    }

    static List<GradientTextRenderState> build(String text, TextEdgeFade fade, ScreenRectangle scissor, Matrix3x2f pose) {
        return VanillaTextGeometry.build(Minecraft.getInstance().font, text, 10, 0, RED_TO_BLUE, 0.5f, fade, scissor, pose);
    }

    @Test
    void recoloursQuadsFromXBeforeThePoseWithAlphaAndFade() {
        // "ab" at x 10 spans 12 units; the pose moves it 100 to the right.
        TextEdgeFade fade = new TextEdgeFade(0, 12, 4);
        List<Vertex> vertices = vertices(build("ab", fade, null, new Matrix3x2f().translation(100, 0)).getFirst());
        assertEquals(8, vertices.size());
        for (Vertex v : vertices) {
            // Subtracting 110 (x 10 plus the pose's 100) gives the position before the pose, which
            // is where colour and fade are expected to be sampled.
            float local = v.x - 110;
            assertEquals(RED_TO_BLUE.sample(local / 12, 0.5f * fade.factorAt(local)), v.color);
            assertEquals(0xF000F0, v.light);
        }
        // The first vertex is at local 0, where this fade is 0, so it is pure red with zero alpha.
        assertEquals(0x00FF0000, vertices.getFirst().color);
    }

    @Test
    void splitsRunsByTextureAndSkipsBlankGlyphs() {
        // U+0100 lies on the font's second page; spaces have no texture.
        assertEquals(List.of(), build(" ", null, null, new Matrix3x2f()));
        List<GradientTextRenderState> states = build("a b\u0100c", null, null, new Matrix3x2f());
        // The space is skipped without ending the run, so a and b share 8 vertices. Ā changes
        // texture, and c switching back starts a third state instead of rejoining the first.
        assertEquals(List.of(8, 4, 4), states.stream().map(s -> vertices(s).size()).toList());
        assertNotSame(states.get(0).textureSetup().texture0(), states.get(1).textureSetup().texture0());
        assertSame(states.get(0).textureSetup().texture0(), states.get(2).textureSetup().texture0());
    }

    @Test
    void stateTakesNullFadeAsNoneTheLightmapAndTheScissor() {
        ScreenRectangle scissor = new ScreenRectangle(0, 0, 4, 8);
        GradientTextRenderState state = build("a", null, scissor, new Matrix3x2f()).getFirst();
        // With no fade, the vertex at local 0 keeps the full 0.5 alpha, where a fade starting at 0
        // would give 0.
        assertEquals(RED_TO_BLUE.sample(0, 0.5f), vertices(state).getFirst().color);
        assertSame(Minecraft.getInstance().lightmap, state.textureSetup().texture2());
        assertSame(scissor, state.scissorArea());
        assertNull(state.bounds());
    }

    @Test
    void gradientClampsThePositionAndScalesAlpha() {
        assertEquals(0xFFFF0000, RED_TO_BLUE.sample(-1, 1));
        // Midway, red and blue are each 0x80 while alpha 0.5 gives 0x7F.
        assertEquals(0x7F800080, RED_TO_BLUE.sample(0.5f, 0.5f));
        assertEquals(0x000000FF, RED_TO_BLUE.sample(2, 0));
    }

    @Test
    void fadeRampsInAfterLeftAndOutBeforeRight() {
        TextEdgeFade fade = new TextEdgeFade(0, 100, 10);
        // With this fade the ramps run from 0 to 10 and from 90 to 100: -5 and 105 clamp to 0, 5
        // and 95 are halfway.
        assertEquals(List.of(0f, 0.5f, 1f, 0.5f, 0f), List.of(fade.factorAt(-5), fade.factorAt(5), fade.factorAt(50), fade.factorAt(95), fade.factorAt(105)));
        assertEquals(1, TextEdgeFade.NONE.factorAt(-1e9f));
    }
}
