package indi.etern.musichud.client.ui.render.interop;

/** A scene target exported as a Modern UI image; close() releases the image. */
public interface InteropTarget extends AutoCloseable {
    icyllis.arc3d.sketch.Image arcImage();

    int width();

    int height();

    @Override
    void close();
}
