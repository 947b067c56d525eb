/*
 * Allocates scene targets through the Blaze3D device alone, always as RGBA8 with one mip level,
 * whatever precision is asked for. Results report halfFloat false, so their size is counted at 4
 * bytes a pixel.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

/** Allocates 8-bit targets through the Blaze3D device; Blaze3D has no half-float format. */
public final class BlazeTextureAllocator implements SceneTextureAllocator {
    /** Scene targets are drawn into, sampled, and copied both ways. */
    public static final int TARGET_USAGE = GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING
            | GpuTexture.USAGE_COPY_SRC | GpuTexture.USAGE_COPY_DST;
    private final GpuDevice device;

    public BlazeTextureAllocator(GpuDevice device) {
        this.device = device;
    }

    @Override
    public SceneAllocatedTexture allocate(String label, int width, int height, boolean halfFloat) {
        // The half-float flag is not consulted: the format is fixed, and depth and mip count are
        // both 1.
        GpuTexture texture = device.createTexture(() -> label, TARGET_USAGE, TextureFormat.RGBA8, width, height, 1, 1);
        return new SceneAllocatedTexture(texture, device.createTextureView(texture), false);
    }

    @Override
    public boolean supportsHalfFloat() {
        return false;
    }
}
