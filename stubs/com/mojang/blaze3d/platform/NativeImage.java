// Stand-in for the game's CPU-side RGBA image.
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    /** One int per pixel, laid out as the bytes R, G, B, A on a little-endian machine. */
    private final int[] pixels;

    /**
     * calloc is ignored and close frees nothing; the real image holds native memory.
     */
    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
    }

    public int[] getPixelsABGR() {
        return pixels;
    }

    @Override
    public void close() {
    }
}
