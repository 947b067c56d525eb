// Stand-in for NeoForge's validating texture wrapper: every call reaches the real texture.
package net.neoforged.neoforge.client.blaze3d.validation;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;

public class ValidationGpuTexture extends GpuTexture {
    private final GpuTexture realTexture;

    public ValidationGpuTexture(GpuTexture realTexture) {
        super(realTexture.usage(), realTexture.getLabel(), realTexture.getFormat(), realTexture.getWidth(0),
                realTexture.getHeight(0), 1, realTexture.getMipLevels());
        this.realTexture = realTexture;
    }

    public GpuTexture getRealTexture() {
        return realTexture;
    }

    @Override
    public void setAddressMode(AddressMode mode) {
        realTexture.setAddressMode(mode);
    }

    @Override
    public void setTextureFilter(FilterMode filter, boolean useMipmaps) {
        realTexture.setTextureFilter(filter, useMipmaps);
    }

    @Override
    public boolean isClosed() {
        return realTexture.isClosed();
    }

    @Override
    public void close() {
        realTexture.close();
    }
}
