package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.platform.NativeImage;

import indi.etern.musichud.client.ui.hud.metadata.BackgroundImages;
import indi.etern.musichud.client.ui.render.gpu.SceneCoverSource;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.GlTextureSampling;
import indi.etern.musichud.client.utils.image.ImageTextureData;

import net.minecraft.client.renderer.texture.DynamicTexture;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the GPU cover source the scene pipeline samples.
 */
public final class BlazeSceneCoverSources {
    private BlazeSceneCoverSources() { }

    /** Null when no artwork is ready. */
    public static @Nullable SceneCoverSource of(@Nullable BackgroundImages images) {
        if (images == null) return null;
        // Prefer the original artwork over the current one.
        ImageTextureData data = images.original != null ? images.original : images.current;
        if (data == null) return null;
        DynamicTexture texture = data.getTexture();
        if (texture == null) return null;
        // Linear filtering keeps downsampled samples of the portrait smooth.
        GlTextureSampling.ensureLinear(texture);
        NativeImage pixels = texture.getPixels();
        // Without CPU pixels there is no size to report, so no source is built.
        if (pixels == null) return null;
        return new SceneCoverSource(
                BlazeTextureRefs.of(texture),
                pixels.getWidth(),
                pixels.getHeight(),
                data
        );
    }
}
