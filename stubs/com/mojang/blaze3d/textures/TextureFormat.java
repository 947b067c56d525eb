// Stand-in for Blaze3D's texture formats, with the bytes per pixel.
package com.mojang.blaze3d.textures;

public enum TextureFormat {
    RGBA8(4);

    private final int pixelSize;

    TextureFormat(int pixelSize) {
        this.pixelSize = pixelSize;
    }

    public int pixelSize() {
        return pixelSize;
    }
}
