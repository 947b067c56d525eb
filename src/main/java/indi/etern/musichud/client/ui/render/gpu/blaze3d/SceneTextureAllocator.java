/*
 * Lets the context choose between a Blaze3D-only allocator and a native GL one; each result
 * carries whether half-float storage was actually used.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

/** Allocates the textures behind scene render targets. */
public interface SceneTextureAllocator {
    /** Half-float storage is used only when asked for and supported. */
    SceneAllocatedTexture allocate(String label, int width, int height, boolean halfFloat);

    /**
     * When this is false, a half-float request yields 8-bit storage.
     */
    boolean supportsHalfFloat();

    /** The texture, its view, and whether it was stored as half-float. */
    record SceneAllocatedTexture(GpuTexture texture, GpuTextureView view, boolean halfFloat) {
    }
}
