// Stand-in for Blaze3D's command encoder: clears and uploads with real GL, records render passes.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.OptionalInt;
import java.util.function.Supplier;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class CommandEncoder {
    /** The most recently created pass, so a caller can see what was recorded into it. */
    public RenderPass lastRenderPass;

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, OptionalInt clearColor) {
        clearColor.ifPresent(argb -> clearColorTexture(colorTexture.texture(), argb));
        // A new pass is made even while one is open; the real encoder throws until the earlier
        // pass is closed.
        return lastRenderPass = new RenderPass(colorTexture);
    }

    public void clearColorTexture(GpuTexture texture, int argb) {
        int previous = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int framebuffer = GL30.glGenFramebuffers();
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffer);
        GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, GlTexture.of(texture).glId(), 0);
        GL11.glClearColor((argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f, (argb >>> 24) / 255f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previous);
        GL30.glDeleteFramebuffers(framebuffer);
    }

    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        // No closed or size check is made here, unlike the real encoder.
        slice.buffer().data().put(slice.offset(), data, data.position(), data.remaining());
    }

    public void writeToTexture(GpuTexture texture, NativeImage image) {
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager._bindTexture(GlTexture.of(texture).glId());
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, image.getWidth(), image.getHeight(), GL11.GL_RGBA,
                GL11.GL_UNSIGNED_BYTE, image.getPixelsABGR());
        GlStateManager._bindTexture(previous);
    }
}
