/*
 * Checks that a retired callback runs only at the third end of frame after it is retired, and that
 * retiring again from inside it is deferred another three frame ends.
 */
package indi.etern.musichud.client.ui.render.gpu;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SceneRetirementTest {
    @Test
    void releaseRunsOnTheThirdFrameEndOutsideTheLock() {
        List<String> released = new ArrayList<>();
        SceneRetirement.retire(() -> {
            released.add("first");
            // Retiring from a release callback must neither fail nor run at once.
            SceneRetirement.retire(() -> released.add("second"));
        });
        SceneRetirement.endFrame();
        SceneRetirement.endFrame();
        assertEquals(List.of(), released);
        // This is the third end of frame after retire: first runs and queues second, which counts
        // its own three ends from here.
        SceneRetirement.endFrame();
        assertEquals(List.of("first"), released);
        SceneRetirement.endFrame();
        SceneRetirement.endFrame();
        assertEquals(List.of("first"), released);
        SceneRetirement.endFrame();
        assertEquals(List.of("first", "second"), released);
    }
}
