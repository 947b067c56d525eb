// Stand-in for Modern UI's Blaze3D texture over an arc3d GL texture; close() releases the arc3d
// texture instead of deleting the handle.
package icyllis.modernui.mc.b3d;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import icyllis.arc3d.opengl.GLTexture;

public class GlTexture_Wrapped extends GlTexture {
    private final GLTexture texture;

    public GlTexture_Wrapped(GLTexture texture) {
        super(USAGE_TEXTURE_BINDING | USAGE_COPY_SRC, "Modern UI texture", TextureFormat.RGBA8,
                texture.getWidth(), texture.getHeight(), 1, 1, texture.getHandle());
        this.texture = texture;
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        texture.unref();
    }
}
