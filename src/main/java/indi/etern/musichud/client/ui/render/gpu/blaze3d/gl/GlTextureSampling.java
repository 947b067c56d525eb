/*
 * Adjusts OpenGL sampling of Minecraft textures that are looked up by resource location.
 * prepareBlit compares how many texels a blit reads with how many pixels it covers on screen and
 * calls enableTrilinear when the source is shrunk enough; ensureLinear applies plain linear,
 * clamped filtering. Three weak-keyed synchronized sets record the textures given trilinear
 * sampling, those whose mip generation failed, and those made linear, so later calls skip them and
 * entries vanish with the texture. enableTrilinear unwraps NeoForge validation wrappers to reach
 * the GL texture, builds its mip chain, and restores the previous 2D binding afterwards.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTexture;

import indi.etern.musichud.MusicHud;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/// Guarded OpenGL texture operations that activate hardware mipmap minification.
public final class GlTextureSampling {
    private static final Logger LOGGER = MusicHud.getLogger(GlTextureSampling.class);
    /**
     * Keys are the objects returned by AbstractTexture.getTexture, not the unwrapped GL textures,
     * so a wrapper and its real texture are tracked separately.
     */
    private static final Set<GpuTexture> PREPARED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /// Avoids repeatedly changing state for an incomplete or backend-unsupported texture.
    private static final Set<GpuTexture> FAILED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private static final Set<GpuTexture> LINEAR =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /// Minimum texel-to-pixel ratio at which a blit switches its texture to trilinear sampling.
    private static final float MINIFY_THRESHOLD = 1.25f;

    private GlTextureSampling() {
    }

    /**
     * Returns null instead of propagating a lookup failure, so callers treat the texture as having
     * nothing to adjust.
     */
    public static @Nullable AbstractTexture textureOf(ResourceLocation location) {
        try {
            return Minecraft.getInstance().getTextureManager().getTexture(location);
        } catch (RuntimeException missing) {
            // Missing textures are deliberately non-fatal for visual decoration.
            return null;
        }
    }

    /// Enables trilinear sampling when the blitted source region is noticeably minified on screen.
    public static void prepareBlit(ResourceLocation location, int sourceWidth, int sourceHeight,
                                   int textureWidth, int textureHeight,
                                   int destinationWidth, int destinationHeight, float pixelScale) {
        // A zero or negative destination size would pass the minification test below for any
        // source, so such blits are skipped.
        if (destinationWidth <= 0 || destinationHeight <= 0) return;

        AbstractTexture texture = textureOf(location);
        GpuTexture gpu = texture == null ? null : texture.getTexture();
        if (gpu == null) return;

        // Rescales the region from nominal texture units to the GPU texture's real level-0 size; a
        // 64-wide region of a nominal 256-wide texture backed by 1024 texels spans 256 texels.
        // Math.max(1, …) keeps a zero nominal size from dividing by zero.
        float texelsWide = (float) (sourceWidth * gpu.getWidth(0)) / Math.max(1, textureWidth);
        float texelsHigh = (float) (sourceHeight * gpu.getHeight(0)) / Math.max(1, textureHeight);
        float scale = Math.max(1f, pixelScale);
        // With pixelScale 2, a 100-pixel-wide destination switches to trilinear once the region
        // spans at least 100 × 2 × 1.25 = 250 texels; a pixelScale below 1 is treated as 1.
        if (texelsWide >= destinationWidth * scale * MINIFY_THRESHOLD ||
                texelsHigh >= destinationHeight * scale * MINIFY_THRESHOLD) {
            enableTrilinear(texture);
        }
    }

    /// Switches a texture to linear, non-mipmapped, clamped sampling the first time it is seen.
    public static void ensureLinear(@Nullable AbstractTexture texture) {
        GpuTexture gpu = texture == null ? null : texture.getTexture();
        // Set.add returns false for a texture already handled, which turns later calls into
        // no-ops.
        if (gpu == null || !LINEAR.add(gpu)) return;
        texture.setFilter(true, false);
        texture.setClamp(true);
    }

    public static void enableTrilinear(@Nullable AbstractTexture texture) {
        GpuTexture gpu = texture == null ? null : texture.getTexture();
        GpuTexture real = gpu == null ? null : NeoForgeValidationBridge.unwrap(gpu);
        // Only GL textures that are still open and have neither succeeded nor failed before get
        // past this check.
        if (!(real instanceof GlTexture gl) || gl.isClosed() ||
                PREPARED.contains(gpu) || FAILED.contains(gpu)) return;

        int id = gl.glId();
        // The current 2D binding is read first so the finally block can restore it however the
        // method exits.
        int previousBinding = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            // Bind the real texture through GlStateManager so its tracked binding stays in sync.
            GlStateManager._bindTexture(id);
            int previousMaxLevel = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL);
            // levels is the bit length of the larger side, the number of levels a full chain down
            // to 1x1 needs. For a 300x200 texture it is 9 (300 → 150 → … → 1), so the maximum
            // level becomes 8.
            int levels = 32 - Integer.numberOfLeadingZeros(Math.max(1, Math.max(gl.getWidth(0), gl.getHeight(0))));
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, Math.max(0, levels - 1));
            // Drains earlier errors so the check below attributes any error to glGenerateMipmap
            // alone.
            clearGlErrors();
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
            if (GL11.glGetError() != GL11.GL_NO_ERROR) {
                // Puts back the max level raised above, so a texture left without a chain samples as before.
                GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, previousMaxLevel);
                FAILED.add(gpu);
                LOGGER.debug("No mip chain for texture {} ({}x{})", id, gl.getWidth(0), gl.getHeight(0));
                return;
            }
            // Mipmapped filtering is enabled only once a chain exists; flushModeChanges then
            // applies the texture's pending mode changes while it is still bound.
            texture.setFilter(true, true);
            gl.flushModeChanges(GL11.GL_TEXTURE_2D);
            PREPARED.add(gpu);
            LOGGER.debug("Trilinear sampling enabled for texture {} ({}x{})", id, gl.getWidth(0), gl.getHeight(0));
        } catch (RuntimeException failure) {
            // An exception is recorded as a failure too, so the texture is not retried.
            FAILED.add(gpu);
            LOGGER.debug("While generating a mip chain for texture " + id, failure);
        } finally {
            GlStateManager._bindTexture(previousBinding);
        }
    }

    private static void clearGlErrors() {
        // Each glGetError call returns and clears one recorded error, so this loops until
        // GL_NO_ERROR comes back.
        while (GL11.glGetError() != GL11.GL_NO_ERROR) {
        }
    }
}
