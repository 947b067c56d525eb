/*
 * The context tests show that RGBA16F may fall back to 8-bit storage.
 */
package indi.etern.musichud.client.ui.render.gpu;

public enum SceneTextureFormat {
    RGBA8,
    /** Half-float colour, where the device can render to it. */
    RGBA16F
}
