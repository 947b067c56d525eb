// Stand-in for Blaze3D's GL texture: a real GL texture name whose filter and address mode are
// applied on flushModeChanges.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuTexture;

import org.lwjgl.opengl.GL11;

public class GlTexture extends GpuTexture {
    protected final int id;
    protected boolean closed;
    private boolean modesDirty = true;

    protected GlTexture(int usage, String label, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels, int id) {
        super(usage, label, format, width, height, depthOrLayers, mipLevels);
        this.id = id;
    }

    /** The GL texture behind a texture, looking through validation wrappers. */
    public static GlTexture of(GpuTexture texture) {
        while (texture instanceof ValidationGpuTexture wrapper) texture = wrapper.getRealTexture();
        return (GlTexture) texture;
    }

    public int glId() {
        return id;
    }

    @Override
    public void setAddressMode(AddressMode mode) {
        super.setAddressMode(mode);
        modesDirty = true;
    }

    @Override
    public void setTextureFilter(FilterMode filter, boolean useMipmaps) {
        super.setTextureFilter(filter, useMipmaps);
        modesDirty = true;
    }

    /** Applies the pending sampling modes to the texture bound to {@code target}. */
    public void flushModeChanges(int target) {
        if (!modesDirty) return;
        // One filter sets both min and mag here; the real texture can hold different ones.
        boolean linear = filter == FilterMode.LINEAR;
        int min = useMipmaps ? (linear ? GL11.GL_LINEAR_MIPMAP_LINEAR : GL11.GL_NEAREST_MIPMAP_LINEAR)
                : (linear ? GL11.GL_LINEAR : GL11.GL_NEAREST);
        GlStateManager._texParameter(target, GL11.GL_TEXTURE_MIN_FILTER, min);
        GlStateManager._texParameter(target, GL11.GL_TEXTURE_MAG_FILTER, linear ? GL11.GL_LINEAR : GL11.GL_NEAREST);
        // One address mode serves both S and T here, where the real texture keeps separate U and V
        // modes.
        GlStateManager._texParameter(target, GL11.GL_TEXTURE_WRAP_S, addressMode.gl);
        GlStateManager._texParameter(target, GL11.GL_TEXTURE_WRAP_T, addressMode.gl);
        modesDirty = false;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        GlStateManager._deleteTexture(id);
    }
}
