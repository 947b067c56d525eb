/*
 * Holds two nullable artwork slots; the cover-source tests show the original used whenever it is
 * set, current used only when original is null, and no fallback to current when the original has
 * no ready texture.
 */
package indi.etern.musichud.client.ui.hud.metadata;

import indi.etern.musichud.client.utils.image.ImageTextureData;

import org.jetbrains.annotations.Nullable;

/**
 * The background artwork of the playing track: the original image and the one currently shown.
 */
public final class BackgroundImages {
    @Nullable
    public final ImageTextureData original;
    @Nullable
    public final ImageTextureData current;

    public BackgroundImages(@Nullable ImageTextureData original, @Nullable ImageTextureData current) {
        this.original = original;
        this.current = current;
    }
}
