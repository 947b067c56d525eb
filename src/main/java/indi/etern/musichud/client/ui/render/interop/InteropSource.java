/*
 * close() is redeclared without checked exceptions, so try-with-resources needs no catch for it.
 */
package indi.etern.musichud.client.ui.render.interop;

import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

/** A Modern UI image imported for the scene to sample; close() releases the image. */
public interface InteropSource extends SceneTextureRef, AutoCloseable {
    @Override
    void close();
}
