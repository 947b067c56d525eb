/*
 * OpenGL backend that shares textures between Arc3D and the game's Blaze3D renderer. importImage
 * wraps an Arc3D GL texture as a Blaze3D texture and view. exportTexture wraps a scene texture's
 * GL id as an Arc3D GraniteImage. prepareGameGraphics and restoreArc3d reset the GL state each
 * side expects when drawing passes from one renderer to the other. All methods issue GL calls, so
 * they need a current GL context.
 */
package indi.etern.musichud.client.ui.render.interop.gl;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import icyllis.arc3d.core.ColorSpaces;
import icyllis.arc3d.engine.Image;
import icyllis.arc3d.engine.ImageProxy;
import icyllis.arc3d.engine.ImageProxyView;
import icyllis.arc3d.granite.GraniteImage;
import icyllis.arc3d.opengl.GLBackendImage;
import icyllis.arc3d.opengl.GLDevice;
import icyllis.arc3d.opengl.GLImageDesc;
import icyllis.arc3d.opengl.GLTexture;
import icyllis.arc3d.opengl.GLTextureMutableState;
import icyllis.modernui.core.Core;
import icyllis.modernui.mc.MuiModApi;
import icyllis.modernui.mc.b3d.GlTexture_Wrapped;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.BlazeTextureViewRef;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneGpuTextureImpl;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.NeoForgeValidationBridge;
import indi.etern.musichud.client.ui.render.interop.InteropCapabilities;
import indi.etern.musichud.client.ui.render.interop.InteropSource;
import indi.etern.musichud.client.ui.render.interop.InteropTarget;
import indi.etern.musichud.client.ui.render.interop.InteropUsage;
import indi.etern.musichud.client.ui.render.interop.SceneInteropBackend;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL33C;

public final class GlInteropBackend implements SceneInteropBackend {
    public static final GlInteropBackend INSTANCE = new GlInteropBackend();
    /**
     * Bitmask with its nine low bits set, passed to resetContext so every state group it covers is
     * reset.
     */
    private static final int ALL_STATE = 0x1FF;

    private GlInteropBackend() {
    }

    @Override
    public InteropCapabilities capabilities() {
        return InteropCapabilities.FULL;
    }

    @Nullable
    @Override
    public InteropSource importImage(@Nullable Image image, InteropUsage usage) {
        // Only GL textures can be wrapped; any other image is still unref'd, as in the default, so
        // its reference is not leaked.
        if (!(image instanceof GLTexture texture)) {
            if (image != null) {
                image.unref();
            }
            return null;
        }

        int handle = texture.getHandle();
        // A zero name, or one GL does not recognise as a texture, cannot be wrapped, so the
        // reference is dropped and null returned.
        if (handle == 0 || !GL11.glIsTexture(handle)) {
            texture.unref();
            return null;
        }

        GlTexture_Wrapped wrapped = null;
        try {
            // Once the wrapper exists, a failure closes the wrapper rather than unref'ing the
            // texture; before that, the texture is unref'd directly.
            wrapped = new GlTexture_Wrapped(texture);
            wrapped.setTextureFilter(FilterMode.LINEAR, false);
            GpuTextureView view = MuiModApi.get().getRealGpuDevice().createTextureView(wrapped);
            // The returned source keeps both wrapper and view, and closing it releases both.
            return new Source(wrapped, view, texture.getWidth(), texture.getHeight());
        } catch (Throwable failure) {
            if (wrapped != null) {
                wrapped.close();
            } else {
                texture.unref();
            }
            return null;
        }
    }

    @Nullable
    @Override
    public InteropTarget exportTexture(@Nullable SceneGpuTexture texture, InteropUsage usage) {
        // Only this implementation exposes a Blaze3D texture; any other texture yields null.
        if (!(texture instanceof SceneGpuTextureImpl impl)) {
            return null;
        }
        int handle = 0;
        // The texture may sit behind a validation wrapper, so it is unwrapped to reach the GL
        // texture and its id; a non-GL texture leaves the handle at 0.
        if (NeoForgeValidationBridge.unwrap(impl.gpuTexture()) instanceof GlTexture gl) {
            handle = gl.glId();
        }

        int width = impl.width();
        int height = impl.height();
        // A zero handle or an empty size such as 0 by 64 cannot be wrapped, so no target is made.
        if (handle == 0 || width < 1 || height < 1) {
            return null;
        }

        try {
            GLDevice device = (GLDevice) Core.requireUiRecordingContext().getDevice();
            // Describes the game's existing texture as 2D RGBA8 with the scene texture's width and
            // height.
            GLImageDesc desc = new GLImageDesc(
                    GL33C.GL_TEXTURE_2D,
                    GL33C.GL_RGBA8,
                    1,
                    3,
                    width,
                    height,
                    1,
                    1,
                    1,
                    1,
                    0
            );
            // Wraps the game's existing handle rather than allocating a new texture.
            GLTexture glTexture = GLTexture.wrap(
                    device,
                    new GLBackendImage(handle, desc, new GLTextureMutableState())
            );
            if (glTexture == null) {
                return null;
            }

            ImageProxy proxy = ImageProxy.wrap(glTexture);
            // The proxy view is turned into a GraniteImage in the sRGB colour space, tied to the
            // UI recording context.
            GraniteImage image = new GraniteImage(
                    Core.requireUiRecordingContext(),
                    new ImageProxyView(proxy),
                    3,
                    2,
                    ColorSpaces.SRGB
            );
            return new Target(image, width, height);
        } catch (Throwable failure) {
            return null;
        }
    }

    @Override
    public void prepareGameGraphics() {
        // Sampler objects override a texture's own sampling parameters, so units 0 to 3 are
        // unbound to let the game's texture settings apply.
        for (int unit = 0; unit <= 3; unit++) {
            GL33C.glBindSampler(unit, 0);
        }
        GL33C.glDisable(GL33C.GL_STENCIL_TEST);
        // Each setting goes both through GlStateManager, updating its cached state, and directly
        // to GL, so the context really holds it even where the cache already matched and would
        // skip the call.
        GlStateManager._disableScissorTest();
        GL33C.glDisable(GL33C.GL_SCISSOR_TEST);
        // Standard alpha blending for colour, while destination alpha becomes the source alpha
        // (ONE, ZERO).
        GlStateManager._blendFuncSeparate(GL33C.GL_SRC_ALPHA, GL33C.GL_ONE_MINUS_SRC_ALPHA,
                GL33C.GL_ONE, GL33C.GL_ZERO);
        GL33C.glBlendFuncSeparate(GL33C.GL_SRC_ALPHA, GL33C.GL_ONE_MINUS_SRC_ALPHA, GL33C.GL_ONE, GL33C.GL_ZERO);
        GlStateManager._enableBlend();
        GL33C.glEnable(GL33C.GL_BLEND);
        GL33C.glBlendEquation(GL33C.GL_FUNC_ADD);
        GlStateManager._disableDepthTest();
        GL33C.glDisable(GL33C.GL_DEPTH_TEST);
        GlStateManager._depthFunc(GL33C.GL_LEQUAL);
        GL33C.glDepthFunc(GL33C.GL_LEQUAL);
        GlStateManager._depthMask(true);
        GL33C.glDepthMask(true);
        // Units are walked from 3 down to 0, so unit 0 is active in GlStateManager's cache when
        // the loop ends; the direct call below makes GL match.
        for (int unit = 3; unit >= 0; unit--) {
            GlStateManager._activeTexture(GL33C.GL_TEXTURE0 + unit);
            GlStateManager._bindTexture(0);
        }
        GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
        GlStateManager._disableCull();
    }

    @Override
    public void restoreArc3d() {
        try {
            // Resets Arc3D's tracked GL state after the game has drawn, so it rebinds what it
            // needs; a RuntimeException is swallowed, so the restore never throws to the caller.
            Core.requireImmediateContext().resetContext(ALL_STATE);
        } catch (RuntimeException ignored) {
        }
    }

    private record Source(GlTexture_Wrapped texture, GpuTextureView view,
                          int width, int height)
            implements InteropSource, BlazeTextureViewRef {

        @Override
        public void close() {
            // The view was created from the texture, so it is closed first.
            view.close();
            texture.close();
        }
    }

    private record Target(GraniteImage image, int width, int height)
            implements InteropTarget {

        @Override
        public icyllis.arc3d.sketch.Image arcImage() {
            return image;
        }

        @Override
        public void close() {
            // Closing drops this target's reference to the GraniteImage made in exportTexture.
            image.unref();
        }
    }
}
