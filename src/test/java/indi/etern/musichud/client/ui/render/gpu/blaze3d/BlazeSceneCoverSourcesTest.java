/*
 * Tests how BlazeSceneCoverSources.of picks artwork from BackgroundImages and sets its sampling. A
 * ready original wins, and its view, size and data go into the source. The texture is set once to
 * linear filtering with clamped edges. Missing, textureless or closed artwork gives null.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import static indi.etern.musichud.client.ui.render.gpu.blaze3d.BlazeSceneCoverSources.of;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL33C.*;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.platform.NativeImage;
import indi.etern.musichud.client.ui.hud.metadata.BackgroundImages;
import indi.etern.musichud.client.utils.image.ImageTextureData;
import net.minecraft.client.Minecraft;
import java.util.List;
import net.minecraft.client.renderer.texture.DynamicTexture;
import org.junit.jupiter.api.*;

class BlazeSceneCoverSourcesTest {
    @BeforeAll
    static void boot() {
        Minecraft.boot(false);
    }

    private static ImageTextureData artwork(int width, int height) {
        return new ImageTextureData(new DynamicTexture(() -> "cover", new NativeImage(width, height, true)));
    }

    /** Reads a sampling parameter after applying pending modes, as a draw would. */
    private static int read(DynamicTexture texture, int name) {
        GlTexture gl = GlTexture.of(texture.getTexture());
        glBindTexture(GL_TEXTURE_2D, gl.glId());
        gl.flushModeChanges(GL_TEXTURE_2D);
        int value = glGetTexParameteri(GL_TEXTURE_2D, name);
        glBindTexture(GL_TEXTURE_2D, 0);
        return value;
    }

    @Test
    void sourceOfOriginalArtworkSampledLinearly() {
        ImageTextureData original = artwork(3, 2);
        // The 5x5 current artwork is ignored because an original exists, so the 3x2 size checked
        // below is the original's.
        var images = new BackgroundImages(original, artwork(5, 5));
        var source = of(images);
        DynamicTexture texture = original.getTexture();
        assertSame(texture.getTextureView(), SceneTextureAdapters.view(source.texture()));
        assertEquals(List.of(3, 2), List.of(source.width(), source.height()));
        assertSame(original, source.data());
        assertEquals(GL_LINEAR, read(texture, GL_TEXTURE_MIN_FILTER));
        assertEquals(GL_CLAMP_TO_EDGE, read(texture, GL_TEXTURE_WRAP_S));
        // Set once per texture: a later change stays.
        texture.setFilter(false, false);
        of(images);
        assertEquals(GL_NEAREST, read(texture, GL_TEXTURE_MIN_FILTER));
    }

    @Test
    void noSourceWithoutReadyArtwork() {
        ImageTextureData current = artwork(2, 2), closed = artwork(2, 2);
        closed.getTexture().close(); // leaves neither texture nor pixels
        // Null images and empty slots give no source.
        assertNull(of(null));
        assertNull(of(new BackgroundImages(null, null)));
        // A closed original gives null rather than a source without pixels.
        assertNull(of(new BackgroundImages(closed, null)));
        // An original whose holder has no texture also gives null, even with a usable current,
        // because current is not used as a fallback.
        assertNull(of(new BackgroundImages(new ImageTextureData(null), current)));
        // With the original absent, current is used, and the source keeps the same data object.
        assertSame(current, of(new BackgroundImages(null, current)).data());
    }
}
