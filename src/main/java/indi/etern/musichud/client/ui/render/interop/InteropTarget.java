/*
 * Redeclaring close() without checked exceptions lets try-with-resources release an export without
 * a catch, as the example does.
 */
package indi.etern.musichud.client.ui.render.interop;

import icyllis.arc3d.sketch.Image;

/** A scene target exported as a Modern UI image; close() releases the image. */
public interface InteropTarget extends AutoCloseable {
    Image arcImage();

    int width();

    int height();

    @Override
    void close();
}
