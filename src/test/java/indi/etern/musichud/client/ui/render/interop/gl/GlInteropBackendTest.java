/*
 * Tests the GL interop backend on a booted client. It checks importing arc3d images as game
 * textures, exporting scene render targets as arc3d images, and handing GL state between the game
 * and arc3d. Results are checked by GL handle and by reference counts, which must reach 0 once a
 * source or target is closed or an import is refused. Only the export test boots with validation,
 * and its finally block boots back without it so later tests see the plain device.
 */
package indi.etern.musichud.client.ui.render.interop.gl;

import static indi.etern.musichud.client.ui.render.interop.InteropUsage.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL33C.*;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.TextureFormat;
import icyllis.arc3d.engine.*;
import icyllis.arc3d.granite.GraniteImage;
import icyllis.arc3d.opengl.*;
import icyllis.modernui.core.Core;
import indi.etern.musichud.client.ui.render.gpu.*;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.*;
import indi.etern.musichud.client.ui.render.interop.*;
import java.lang.reflect.Field;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuTexture;
import org.junit.jupiter.api.*;

class GlInteropBackendTest {
    @BeforeAll
    static void boot() {
        Minecraft.boot(false);
    }

    /** An arc3d texture over a new 8x4 GL texture (handle -1) or over the given handle. */
    private static GLTexture arcTexture(int handle) {
        // The game device allocates the storage, and the arc3d texture borrows its GL name.
        if (handle < 0) handle = GlTexture.of(RenderSystem.getDevice().createTexture(() -> "arc3d", 4, TextureFormat.RGBA8, 8, 4, 1, 1)).glId();
        // The descriptor's 8x4 size matches the texture made above. With handle 0 it describes no
        // GL texture at all.
        return new GLTexture(new GLDevice(), new GLImageDesc(GL_TEXTURE_2D, GL_RGBA8, 1, 3, 8, 4, 1, 1, 1, 1, 0), handle, false);
    }

    @Test
    void importedImageIsDrawnAndReleasedOnClose() {
        GLTexture image = arcTexture(-1);
        try (var ctx = new SceneGpuContextImpl()) {
            // While the context is open, the GL backend reports full capabilities.
            assertEquals(InteropCapabilities.FULL, SceneInterop.capabilities());
            InteropSource source = SceneInterop.importImage(image, SAMPLED);
            var view = SceneTextureAdapters.view(source);
            // The view's game texture uses the same GL name as the arc3d image, so no pixels are
            // copied.
            assertEquals(image.getHandle(), GlTexture.of(view.texture()).glId());
            ctx.draw(new SceneDraw(ctx.createRenderTarget("target", 8, 4, SceneTextureFormat.RGBA8),
                    ctx.pipeline(ScenePipelineKey.SCENE_COPY, SceneTextureFormat.RGBA8),
                    List.of(new SceneSamplerBinding("Sampler0", source, SceneSampling.LINEAR)), List.of()));
            // lastRenderPass records the samplers of the latest pass, so this proves the draw
            // bound exactly the imported view.
            assertSame(view, RenderSystem.getDevice().createCommandEncoder().lastRenderPass.samplers.get("Sampler0"));
            // The import holds one reference until the source is closed, and closing the source
            // drops the count to 0.
            assertEquals(1, image.getRefCnt());
            source.close();
            assertEquals(0, image.getRefCnt());
        }
    }

    @Test
    void importReleasesAndRejectsNonGlZeroOrDeleted() {
        GLTexture deleted = arcTexture(-1);
        // After the delete, the arc3d texture still holds a handle that GL no longer knows.
        glDeleteTextures(deleted.getHandle());
        // A plain Image that is no GLTexture. Its empty deallocate needs no GPU resources.
        Image other = new Image(8, 4) {
            protected void deallocate() {
            }
        };
        for (Image image : List.of(other, arcTexture(0), deleted)) {
            // Each refused import still releases the image, just as closing an accepted import
            // would.
            assertNull(GlInteropBackend.INSTANCE.importImage(image, SAMPLED));
            assertEquals(0, image.getRefCnt());
        }
    }

    @Test
    void exportWrapsTargetsUnderValidation() {
        Minecraft.boot(true);
        try (var ctx = new SceneGpuContextImpl()) {
            // One target is made through the game in RGBA8 and one is made natively in RGBA16F,
            // and both must export under validation.
            for (var texture : List.of(ctx.createRenderTarget("blaze", 6, 3, SceneTextureFormat.RGBA8),
                    ctx.createNativeRenderTarget("native", 6, 3, SceneTextureFormat.RGBA16F))) {
                // Under validation, the target holds a wrapper, so the export must reach the real
                // GL name behind it.
                var gpu = assertInstanceOf(ValidationGpuTexture.class, ((SceneGpuTextureImpl) texture).gpuTexture());
                InteropTarget target = SceneInterop.exportTexture(texture, RENDER_TARGET);
                var image = (GraniteImage) target.arcImage();
                var arc = (GLTexture) image.getView().getProxy().getImage();
                // The exported image carries the wrapped texture's GL name and the 6x3 size.
                assertEquals(List.of(GlTexture.of(gpu).glId(), 6, 3), List.of(arc.getHandle(), image.getWidth(), image.getHeight()));
                target.close();
                assertEquals(0, arc.getRefCnt());
            }
        } finally {
            Minecraft.boot(false);
        }
        // A texture that is not the context's own implementation cannot be exported, so the result
        // is null.
        assertNull(GlInteropBackend.INSTANCE.exportTexture(new SceneGpuTexture() {
        }, RENDER_TARGET));
    }

    @Test
    void gameStateForGameAndFullResetForArc3d() throws ReflectiveOperationException {
        // Capabilities switched on here that prepareGameGraphics must switch off.
        int[] off = {GL_DEPTH_TEST, GL_SCISSOR_TEST, GL_STENCIL_TEST, GL_CULL_FACE};
        int sampler = glGenSamplers();
        // A sampler object is bound on units 0 to 3, and every unit must be left with none.
        for (int unit = 0; unit <= 3; unit++) glBindSampler(unit, sampler);
        for (int cap : off) glEnable(cap);
        // Blend off, an additive blend function, depth writes off and unit 3 active: each is the
        // opposite of the game state asserted below.
        glDisable(GL_BLEND);
        glBlendFunc(GL_ONE, GL_ONE);
        glDepthMask(false);
        glActiveTexture(GL_TEXTURE3);
        GlInteropBackend.INSTANCE.prepareGameGraphics();
        assertEquals(GL_TEXTURE0, glGetInteger(GL_ACTIVE_TEXTURE));
        for (int unit = 3; unit >= 0; unit--) {
            glActiveTexture(GL_TEXTURE0 + unit);
            assertEquals(0, glGetInteger(GL_SAMPLER_BINDING));
        }
        for (int cap : off) assertFalse(glIsEnabled(cap));
        assertTrue(glIsEnabled(GL_BLEND));
        assertTrue(glGetBoolean(GL_DEPTH_WRITEMASK));
        // Separate factors: colour uses source alpha over one minus source alpha, and alpha uses
        // one and zero.
        assertEquals(List.of(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ZERO), List.of(glGetInteger(GL_BLEND_SRC_RGB),
                glGetInteger(GL_BLEND_DST_RGB), glGetInteger(GL_BLEND_SRC_ALPHA), glGetInteger(GL_BLEND_DST_ALPHA)));
        // The stand-in only adds bits: start from none.
        Field bits = ImmediateContext.class.getDeclaredField("resetBits");
        bits.setAccessible(true);
        // Zeroing the private field means the assertion below sees only the bits that restoreArc3d
        // sets.
        bits.setInt(Core.requireImmediateContext(), 0);
        GlInteropBackend.INSTANCE.restoreArc3d();
        // restoreArc3d must set the whole mask 0x1FF, all nine low bits, rather than a subset.
        assertEquals(0x1FF, Core.requireImmediateContext().getResetBits());
    }
}
