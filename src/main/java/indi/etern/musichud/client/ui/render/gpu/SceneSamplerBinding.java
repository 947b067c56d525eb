/*
 * Names the shader sampler that a texture is bound to, and its filtering.
 */
package indi.etern.musichud.client.ui.render.gpu;

import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

public record SceneSamplerBinding(String name, SceneTextureRef texture, SceneSampling sampling) {
}
