package indi.etern.musichud.client.ui.render.gpu;

import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;
import indi.etern.musichud.client.utils.image.ImageTextureData;

/** The cover artwork as the scene samples it: its texture, pixel size and image data. */
public record SceneCoverSource(SceneTextureRef texture, int width, int height, ImageTextureData data) {
}
