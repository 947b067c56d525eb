// Stand-in for arc3d's GL texture: a real GL handle and a reference count; the last unref()
// deletes the handle when the texture owns it.
package icyllis.arc3d.opengl;

import icyllis.arc3d.engine.Image;

import org.lwjgl.opengl.GL11;

public final class GLTexture extends Image {
    private final int handle;
    private final boolean owned;

    /**
     * The device argument is ignored here; arc3d's texture keeps it.
     */
    public GLTexture(GLDevice device, GLImageDesc desc, int handle, boolean owned) {
        super(desc.width(), desc.height());
        this.handle = handle;
        this.owned = owned;
    }

    /** A texture over a handle made elsewhere, which it does not delete; null for handle 0. */
    public static GLTexture wrap(GLDevice device, GLBackendImage image) {
        return image.handle() == 0 ? null : new GLTexture(device, image.desc(), image.handle(), false);
    }

    public int getHandle() {
        return handle;
    }

    @Override
    protected void deallocate() {
        if (owned) GL11.glDeleteTextures(handle);
    }
}
