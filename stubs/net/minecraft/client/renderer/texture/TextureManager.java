// Stand-in for the game's texture registry.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        AbstractTexture texture = textures.get(location);
        if (texture == null) throw new IllegalStateException("No texture registered as " + location);
        return texture;
    }
}
