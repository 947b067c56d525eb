package indi.etern.musichud.client.ui.render.gpu;

import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

/** A scene render target; it can also be sampled by later draws. */
public interface SceneGpuTexture extends SceneTextureRef {
}
