// Stand-in for Blaze3D's RenderSystem: the render thread and the installed device.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static Thread renderThread;
    private static GpuDevice device;

    private RenderSystem() {
    }

    /** Makes the calling thread the render thread and {@code device} the active device. */
    public static void initRenderer(GpuDevice device) {
        renderThread = Thread.currentThread();
        RenderSystem.device = device;
    }

    public static GpuDevice getDevice() {
        if (device == null) throw new IllegalStateException("Can't getDevice() before it was initialized");
        return device;
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }
}
