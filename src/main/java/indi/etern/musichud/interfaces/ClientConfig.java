/*
 * One eagerly created instance holds the two render switches. The context tests show the first
 * turning half-float requests into 8-bit targets and the second sending 8-bit targets to the
 * native GL allocator.
 */
package indi.etern.musichud.interfaces;

/**
 * Client settings read by the render code. Both switches are off by default.
 */
public final class ClientConfig {
    private static final ClientConfig INSTANCE = new ClientConfig();
    /**
     * Volatile, so a change made from another thread is seen by the next render-thread read.
     */
    private volatile boolean forceRgba8Fallback;
    private volatile boolean forceGL32Path;

    private ClientConfig() {
    }

    public static ClientConfig getInstance() {
        return INSTANCE;
    }

    /** Half-float scene targets are allocated as 8-bit ones instead. */
    public boolean getForceRgba8Fallback() {
        return forceRgba8Fallback;
    }

    public void setForceRgba8Fallback(boolean forceRgba8Fallback) {
        this.forceRgba8Fallback = forceRgba8Fallback;
    }

    /** 8-bit scene targets go through the native GL allocator too. */
    public boolean getForceGL32Path() {
        return forceGL32Path;
    }

    public void setForceGL32Path(boolean forceGL32Path) {
        this.forceGL32Path = forceGL32Path;
    }
}
