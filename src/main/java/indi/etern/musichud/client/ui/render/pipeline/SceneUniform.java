/*
 * Implementations report a byte size and fill a buffer; SceneUniformBinding names them for a draw.
 */
package indi.etern.musichud.client.ui.render.pipeline;

import java.nio.ByteBuffer;

/** One uniform block's values, written in its std140 layout. */
public interface SceneUniform {
    /** The block's size in bytes. */
    int getUBOSize();

    void write(ByteBuffer buffer);
}
