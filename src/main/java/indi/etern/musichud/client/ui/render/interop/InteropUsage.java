package indi.etern.musichud.client.ui.render.interop;

/** How the scene uses a shared image. */
public enum InteropUsage {
    /** Only sampled. */
    SAMPLED,
    /** Rendered into. */
    RENDER_TARGET
}
