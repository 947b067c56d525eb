/*
 * Defers release callbacks until the GPU can no longer be using the resource: retire stamps each
 * callback with the current frame count, and each endFrame advances the count and runs the
 * callbacks that are old enough. A single lock guards the shared list and the counter.
 */
package indi.etern.musichud.client.ui.render.gpu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Respects in-flight GPU frames before releasing per-draw resources.
 */
public final class SceneRetirement {
    private static final int FRAMES = 3;
    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static long frame;

    private SceneRetirement() {
    }

    public static void endFrame() {
        List<Runnable> due = null;
        synchronized (ENTRIES) {
            frame++;
            Iterator<Entry> iterator = ENTRIES.iterator();
            while (iterator.hasNext()) {
                Entry entry = iterator.next();
                // Retired at frame 5, an entry runs when the count reaches 8, that is, on the
                // third endFrame after retire.
                if (frame - entry.frame >= FRAMES) {
                    iterator.remove();
                    if (due == null) due = new ArrayList<>();
                    due.add(entry.release);
                }
            }
        }
        // Releases run after the loop and outside the lock, so a release that calls retire cannot
        // modify the list while it is being iterated.
        if (due != null) for (Runnable release : due) release.run();
    }

    public static void retire(Runnable release) {
        synchronized (ENTRIES) {
            ENTRIES.add(new Entry(frame, release));
        }
    }

    private record Entry(long frame, Runnable release) { }
}
