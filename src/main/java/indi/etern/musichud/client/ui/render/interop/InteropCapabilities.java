/*
 * Reported by SceneInterop; the tests see FULL while a scene context lives.
 */
package indi.etern.musichud.client.ui.render.interop;

public enum InteropCapabilities {
    /** Images cannot be shared with Modern UI. */
    NONE,
    /** Modern UI images can be sampled and scene targets exported. */
    FULL
}
