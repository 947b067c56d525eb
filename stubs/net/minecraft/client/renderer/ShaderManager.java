// Stand-in for the game's shader manager: reads assets/<namespace>/shaders/<path>.vsh|.fsh from the
// classpath, or null when absent.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.ShaderType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

public class ShaderManager {
    public String getShader(ResourceLocation id, ShaderType type) {
        String path = "assets/" + id.getNamespace() + "/shaders/" + id.getPath() + "." + type.extension();
        try (InputStream in = ShaderManager.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }
}
