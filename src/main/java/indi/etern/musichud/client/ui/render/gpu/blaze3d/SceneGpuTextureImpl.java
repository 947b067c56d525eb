/*
 * Wraps one allocation from a SceneTextureAllocator as a render target that can also be sampled,
 * reading its size from mip level 0. The allocation's halfFloat flag alone decides byteSize, and
 * the context tests show live bytes following that size.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;
import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;

/** A scene render target over an allocated Blaze3D texture. */
public final class SceneGpuTextureImpl implements SceneGpuTexture, BlazeTextureViewRef {
    private final SceneTextureAllocator.SceneAllocatedTexture allocated;
    private boolean closed;

    /** The storage format is the allocation's; the size was checked against {@code maxTextureSize} before. */
    public SceneGpuTextureImpl(SceneTextureFormat format, SceneTextureAllocator.SceneAllocatedTexture allocated, int maxTextureSize) {
        this.allocated = allocated;
    }

    public GpuTexture gpuTexture() {
        return allocated.texture();
    }

    @Override
    public GpuTextureView view() {
        return allocated.view();
    }

    public int width() {
        return allocated.texture().getWidth(0);
    }

    public int height() {
        return allocated.texture().getHeight(0);
    }

    /** Bytes of storage: 8 a pixel when stored as half-float, else 4. */
    public long byteSize() {
        // The long cast comes first so that large sizes cannot overflow int: 64x32 at 8-bit is
        // 8192 bytes, and 16x16 at half-float is 2048.
        return (long) width() * height() * (allocated.halfFloat() ? 8 : 4);
    }

    public void clear(int argb) {
        // Clears through a fresh command encoder; the colour is packed ARGB.
        RenderSystem.getDevice().createCommandEncoder().clearColorTexture(gpuTexture(), argb);
    }

    /** Closes the view and the texture once; later calls do nothing. */
    public void close() {
        if (closed) return;
        closed = true;
        // The view is closed before the texture it was created from.
        allocated.view().close();
        allocated.texture().close();
    }
}
