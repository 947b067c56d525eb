// Stand-in for Blaze3D's texture: size, usage and the sampling modes a backend applies.
package com.mojang.blaze3d.textures;

public abstract class GpuTexture implements AutoCloseable {
    public static final int USAGE_COPY_DST = 1;
    public static final int USAGE_COPY_SRC = 2;
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;
    private final int usage;
    private final String label;
    private final TextureFormat format;
    private final int width;
    private final int height;
    private final int mipLevels;
    protected AddressMode addressMode = AddressMode.REPEAT;
    protected FilterMode filter = FilterMode.NEAREST;
    protected boolean useMipmaps = true;

    /**
     * depthOrLayers is dropped and cannot be read back, unlike the real texture.
     */
    public GpuTexture(int usage, String label, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        this.usage = usage;
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
        this.mipLevels = mipLevels;
    }

    public void setAddressMode(AddressMode mode) {
        this.addressMode = mode;
    }

    public void setTextureFilter(FilterMode filter, boolean useMipmaps) {
        this.filter = filter;
        this.useMipmaps = useMipmaps;
    }

    public int getWidth(int mipLevel) {
        return Math.max(1, width >> mipLevel);
    }

    public int getHeight(int mipLevel) {
        return Math.max(1, height >> mipLevel);
    }

    public int usage() {
        return usage;
    }

    public String getLabel() {
        return label;
    }

    public TextureFormat getFormat() {
        return format;
    }

    public int getMipLevels() {
        return mipLevels;
    }

    public abstract boolean isClosed();

    @Override
    public abstract void close();
}
