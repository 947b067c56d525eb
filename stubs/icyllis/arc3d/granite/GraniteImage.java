// Stand-in for arc3d's GPU-backed drawable image; releasing it releases the proxied image.
package icyllis.arc3d.granite;

import icyllis.arc3d.core.ColorSpaces;
import icyllis.arc3d.engine.ImageProxyView;
import icyllis.arc3d.engine.RecordingContext;
import icyllis.arc3d.sketch.Image;

public final class GraniteImage extends Image {
    private final ImageProxyView view;

    /**
     * The context, colour type, alpha type and colour space are ignored here, unlike arc3d, which
     * keeps them.
     */
    public GraniteImage(RecordingContext context, ImageProxyView view, int colorType, int alphaType, ColorSpaces colorSpace) {
        this.view = view;
    }

    public ImageProxyView getView() {
        return view;
    }

    public int getWidth() {
        return view.getProxy().getImage().getWidth();
    }

    public int getHeight() {
        return view.getProxy().getImage().getHeight();
    }

    @Override
    protected void deallocate() {
        view.getProxy().getImage().unref();
    }
}
