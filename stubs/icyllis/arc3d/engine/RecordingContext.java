// Stand-in for arc3d's recording context: the device it records for.
package icyllis.arc3d.engine;

import icyllis.arc3d.opengl.GLDevice;

public final class RecordingContext {
    private final GLDevice device;

    public RecordingContext(GLDevice device) {
        this.device = device;
    }

    public GLDevice getDevice() {
        return device;
    }
}
