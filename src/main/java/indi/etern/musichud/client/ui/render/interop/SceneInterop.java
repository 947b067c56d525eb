/*
 * Static entry point that forwards every interop call to one replaceable backend, starting with
 * the no-op backend. install swaps the backend and a null argument falls back to NOOP, so
 * backend() and every forwarding method never see null. The field is volatile, so a backend
 * installed on one thread is visible to callers on another. Each forwarding method reads the field
 * once, so a concurrent install affects only later calls.
 */
package indi.etern.musichud.client.ui.render.interop;

import icyllis.arc3d.engine.Image;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;

import org.jetbrains.annotations.Nullable;

public final class SceneInterop {
    private static volatile SceneInteropBackend backend = SceneInteropBackend.NOOP;

    private SceneInterop() {
    }

    public static void install(SceneInteropBackend implementation) {
        // Null is mapped to NOOP here, not checked at each call site, so install(null) acts as an
        // uninstall.
        backend = implementation == null ? SceneInteropBackend.NOOP : implementation;
    }

    public static SceneInteropBackend backend() {
        return backend;
    }

    public static InteropCapabilities capabilities() {
        return backend.capabilities();
    }

    @Nullable
    public static InteropSource importImage(@Nullable Image image, InteropUsage usage) {
        return backend.importImage(image, usage);
    }

    @Nullable
    public static InteropTarget exportTexture(@Nullable SceneGpuTexture texture, InteropUsage usage) {
        return backend.exportTexture(texture, usage);
    }

    public static void beginRead(InteropSource source) {
        backend.beginRead(source);
    }

    public static void endRead(InteropSource source) {
        backend.endRead(source);
    }

    public static void syncBack(SceneGpuTexture texture) {
        backend.syncBack(texture);
    }

    public static void prepareGameGraphics() {
        backend.prepareGameGraphics();
    }

    public static void restoreArc3d() {
        backend.restoreArc3d();
    }
}
