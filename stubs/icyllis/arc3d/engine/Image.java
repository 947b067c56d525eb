// Stand-in for arc3d's GPU image: a reference-counted image of a size.
package icyllis.arc3d.engine;

import icyllis.arc3d.core.RefCnt;

public abstract class Image extends RefCnt {
    private final int width;
    private final int height;

    protected Image(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
