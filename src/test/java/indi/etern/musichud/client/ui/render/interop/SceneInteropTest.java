/*
 * Checks that with no backend installed, SceneInterop falls back to the no-op backend. That
 * backend reports no capabilities, returns null for every import and export, and still releases
 * each imported image.
 */
package indi.etern.musichud.client.ui.render.interop;

import static org.junit.jupiter.api.Assertions.*;

import icyllis.arc3d.opengl.*;
import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;
import org.junit.jupiter.api.Test;

class SceneInteropTest {
    @Test
    void withoutBackendReleasesImportedImagesAndExportsNothing() {
        SceneInterop.install(null);
        var image = new GLTexture(new GLDevice(), new GLImageDesc(0, 0, 0, 0, 2, 2, 1, 1, 1, 1, 0), 7, false);
        assertSame(SceneInteropBackend.NOOP, SceneInterop.backend());
        assertEquals(InteropCapabilities.NONE, SceneInterop.capabilities());
        assertNull(SceneInterop.importImage(image, InteropUsage.SAMPLED));
        // The refused import drops the reference the new GLTexture started with.
        assertEquals(0, image.getRefCnt());
        assertNull(SceneInterop.exportTexture(new SceneGpuTexture() {
        }, InteropUsage.RENDER_TARGET));
    }
}
