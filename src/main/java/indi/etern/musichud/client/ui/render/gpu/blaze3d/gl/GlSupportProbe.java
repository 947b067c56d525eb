/*
 * Checks whether the OpenGL backend can render into a half-float RGBA color attachment. It builds
 * a 1x1 texture with a framebuffer around it and tests the framebuffer for completeness. Devices
 * that are not OpenGL, directly or beneath a NeoForge validation wrapper, get false without a
 * probe. The first GL probe's result is kept in a static field and returned on every later call.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/// Single source for backend feature checks used by the GL scene path.
final class GlSupportProbe {
    /**
     * Null until a probe has run on a GL device; after that it holds the probe's result.
     */
    private static Boolean halfFloatColorBuffer;

    private GlSupportProbe() {
    }

    /// Probes one disposable GL_RGBA16F color attachment once and caches the result.
    static boolean supportsHalfFloatColorBuffer(GpuDevice device) {
        RenderSystem.assertOnRenderThread();
        if (!NeoForgeValidationBridge.isGlDevice(device)) return false;
        if (halfFloatColorBuffer != null) return halfFloatColorBuffer;

        boolean supported = false;
        int texture = 0;
        int framebuffer = 0;
        // The current bindings are read before anything changes, so the finally block can put them
        // back.
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        try {
            // Discards errors left from earlier calls, so the glGetError check below reflects only
            // the glTexImage2D allocation.
            GlStateManager.clearGlErrors();
            texture = GlStateManager._genTexture();
            GlStateManager._bindTexture(texture);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F,
                    1, 1, 0, GL11.GL_RGBA, GL30.GL_HALF_FLOAT, (ByteBuffer) null);
            // A framebuffer is built only when the allocation succeeded; the completeness status
            // of that attachment is the answer.
            if (GL11.glGetError() == GL11.GL_NO_ERROR) {
                framebuffer = GL30.glGenFramebuffers();
                GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
                GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                        GL11.GL_TEXTURE_2D, texture, 0);
                supported = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) ==
                        GL30.GL_FRAMEBUFFER_COMPLETE;
            }
        } catch (RuntimeException | Error ignored) {
            // Capability probes must not turn into first-frame renderer crashes.
        } finally {
            // Restore the previous bindings before deleting the temporary framebuffer and texture.
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDraw);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead);
            if (framebuffer != 0) GL30.glDeleteFramebuffers(framebuffer);
            GlStateManager._bindTexture(previousTexture);
            if (texture != 0) GlStateManager._deleteTexture(texture);
        }
        // A probe that failed or threw is cached as false too, so it is never retried.
        halfFloatColorBuffer = supported;
        return supported;
    }
}
