/*
 * Bridges between backend-neutral references and Blaze3D: wrap() makes a reference from a view,
 * and view() and texture() unwrap one.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

/** Converts between scene texture references and Blaze3D textures. */
public final class SceneTextureAdapters {
    private SceneTextureAdapters() {
    }

    public static BlazeTextureViewRef wrap(GpuTextureView view) {
        // Each call returns a new lambda, so two wraps of one view are distinct references.
        return () -> view;
    }

    public static GpuTextureView view(SceneTextureRef ref) {
        if (ref instanceof BlazeTextureViewRef blaze) return blaze.view();
        throw new IllegalArgumentException("Unsupported scene texture reference: " + ref);
    }

    public static GpuTexture texture(SceneTextureRef ref) {
        return view(ref).texture();
    }
}
