/*
 * Lets scene draws sample a game DynamicTexture by wrapping the texture view it currently has.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import net.minecraft.client.renderer.texture.DynamicTexture;

/** Scene texture references for the game's own textures. */
public final class BlazeTextureRefs {
    private BlazeTextureRefs() {
    }

    public static BlazeTextureViewRef of(DynamicTexture texture) {
        return SceneTextureAdapters.wrap(texture.getTextureView());
    }
}
