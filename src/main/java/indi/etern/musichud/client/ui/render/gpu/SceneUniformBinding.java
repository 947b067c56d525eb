/*
 * Pairs a uniform block name with the values written into it.
 */
package indi.etern.musichud.client.ui.render.gpu;

import indi.etern.musichud.client.ui.render.pipeline.SceneUniform;

public record SceneUniformBinding(String name, SceneUniform uniform) {
}
