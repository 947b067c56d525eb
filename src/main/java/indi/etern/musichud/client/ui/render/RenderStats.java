/*
 * Process-wide counters behind static synchronized methods, so any thread may report or read them.
 * Creation and release adjust the live count and live bytes in pairs, while passes and the upload
 * byte totals only grow.
 */
package indi.etern.musichud.client.ui.render;

import java.util.HashMap;
import java.util.Map;

/**
 * Counters the scene renderer reports to: live render targets and their bytes, targets created
 * under each compact label key, passes, and bytes uploaded to meshes and uniforms.
 */
public final class RenderStats {
    /**
     * Per-key counts only grow, because releasing a target never lowers them, which is why tests
     * compare deltas.
     */
    private static final Map<String, Integer> TARGETS_BY_KEY = new HashMap<>();
    private static int liveTargets;
    private static long liveBytes;
    private static long passes;
    private static long meshBytes;
    private static long uniformBytes;

    private RenderStats() {
    }

    public static synchronized void targetCreated(String key, long bytes) {
        // merge starts an absent key at 1 and adds 1 to a present one.
        TARGETS_BY_KEY.merge(key, 1, Integer::sum);
        liveTargets++;
        liveBytes += bytes;
    }

    /**
     * Callers must pass the bytes reported at creation, or liveBytes drifts.
     */
    public static synchronized void targetReleased(long bytes) {
        liveTargets--;
        liveBytes -= bytes;
    }

    public static synchronized void meshUploaded(int bytes) {
        meshBytes += bytes;
    }

    public static synchronized void pass() {
        passes++;
    }

    public static synchronized void uniformUploaded(int bytes) {
        uniformBytes += bytes;
    }

    public static synchronized int liveTargets() {
        return liveTargets;
    }

    public static synchronized long liveBytes() {
        return liveBytes;
    }

    /** How many targets were created under the key. */
    public static synchronized int targetsCreated(String key) {
        return TARGETS_BY_KEY.getOrDefault(key, 0);
    }

    public static synchronized long passes() {
        return passes;
    }

    public static synchronized long meshBytes() {
        return meshBytes;
    }

    public static synchronized long uniformBytes() {
        return uniformBytes;
    }
}
