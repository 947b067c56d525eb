/*
 * Contract for a scene interop backend whose default methods describe having no interop: NONE
 * capabilities, nothing imported or exported, and no-op sync and state hooks. NOOP overrides
 * nothing, so it is exactly these defaults.
 */
package indi.etern.musichud.client.ui.render.interop;

import icyllis.arc3d.engine.Image;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;

import org.jetbrains.annotations.Nullable;

public interface SceneInteropBackend {
    SceneInteropBackend NOOP = new SceneInteropBackend() {
    };

    default InteropCapabilities capabilities() {
        return InteropCapabilities.NONE;
    }

    /**
     * Releases the given image.
     *
     * @return null
     */
    @Nullable
    default InteropSource importImage(@Nullable Image image, InteropUsage usage) {
        // Even when nothing is imported, the image is unref'd, so a call always takes over the
        // caller's reference whether or not a source is returned.
        if (image != null) {
            image.unref();
        }
        return null;
    }

    /**
     * @return null
     */
    @Nullable
    default InteropTarget exportTexture(@Nullable SceneGpuTexture texture, InteropUsage usage) {
        return null;
    }

    default void beginRead(InteropSource source) {
    }

    default void endRead(InteropSource source) {
    }

    default void syncBack(SceneGpuTexture texture) {
    }

    default void prepareGameGraphics() {
    }

    default void restoreArc3d() {
    }
}
