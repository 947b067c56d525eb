/*
 * Allocates scene targets with raw GL calls so that they can be half-float, then registers the GL
 * id with Blaze3D. Blaze3D is told RGBA8 and the shared target usage flags whatever the real
 * storage, and only the returned halfFloat flag records the real precision.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import indi.etern.musichud.client.ui.render.gpu.blaze3d.BlazeTextureAllocator;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneTextureAllocator;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * The native allocator: creates the GL texture itself, as GL_RGBA16F when half-float is asked for
 * and supported, else GL_RGBA8, and hands it to Blaze3D as a GlTexture, wrapped for NeoForge
 * validation when that is on.
 */
public final class GlHalfFloatAllocator implements SceneTextureAllocator {
    private final GpuDevice device;

    public GlHalfFloatAllocator(GpuDevice device) {
        this.device = device;
    }

    @Override
    public SceneAllocatedTexture allocate(String label, int width, int height, boolean halfFloat) {
        boolean half = halfFloat && supportsHalfFloat();
        // The 2D binding in place is saved here and restored below, so the caller's bound texture
        // is left as it was.
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int id = GlStateManager._genTexture();
        GlStateManager._bindTexture(id);
        // Null data only reserves storage; the level-0 contents start undefined.
        GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, half ? GL30.GL_RGBA16F : GL11.GL_RGBA8, width, height, 0,
                GL11.GL_RGBA, half ? GL30.GL_HALF_FLOAT : GL11.GL_UNSIGNED_BYTE, null);
        // With only level 0 allocated, capping the max level keeps the texture complete for
        // sampling.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        GlStateManager._bindTexture(previous);
        // The empty subclass gives these textures a class other than GlTexture, which the context
        // tests use to recognise this allocator.
        GlTexture texture = new GlTexture(BlazeTextureAllocator.TARGET_USAGE, label, TextureFormat.RGBA8, width, height, 1, 1, id) {
        };
        GpuTexture wrapped;
        try {
            wrapped = NeoForgeValidationBridge.wrap(device, texture);
        } catch (RuntimeException failure) {
            // If wrapping fails, the GL texture is closed before the failure is rethrown; the
            // context tests show the Blaze3D allocator taking over then.
            texture.close();
            throw failure;
        }
        return new SceneAllocatedTexture(wrapped, device.createTextureView(wrapped), half);
    }

    @Override
    public boolean supportsHalfFloat() {
        return GlSupportProbe.supportsHalfFloatColorBuffer(device);
    }
}
