/*
 * SceneTextureAdapters accepts only this kind of reference, reading view() to reach the Blaze3D
 * texture behind it.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

/** A scene texture reference backed by a Blaze3D texture view. */
public interface BlazeTextureViewRef extends SceneTextureRef {
    GpuTextureView view();
}
