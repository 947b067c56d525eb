/*
 * Carries the nullable DynamicTexture for an image; the cover-source tests show that a holder with
 * none, or with a closed texture, yields no cover source.
 */
package indi.etern.musichud.client.utils.image;

import net.minecraft.client.renderer.texture.DynamicTexture;

import org.jetbrains.annotations.Nullable;

/**
 * An image uploaded as a texture; the texture is null while none is uploaded.
 */
public final class ImageTextureData {
    @Nullable
    private final DynamicTexture texture;

    public ImageTextureData(@Nullable DynamicTexture texture) {
        this.texture = texture;
    }

    public @Nullable DynamicTexture getTexture() {
        return texture;
    }
}
