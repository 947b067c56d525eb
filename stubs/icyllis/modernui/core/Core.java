// Stand-in for Modern UI's core: its UI recording context and immediate context, made on first use.
package icyllis.modernui.core;

import icyllis.arc3d.engine.ImmediateContext;
import icyllis.arc3d.engine.RecordingContext;
import icyllis.arc3d.opengl.GLDevice;

public final class Core {
    private static final RecordingContext UI_RECORDING_CONTEXT = new RecordingContext(new GLDevice());
    private static final ImmediateContext IMMEDIATE_CONTEXT = new ImmediateContext();

    private Core() {
    }

    /**
     * Returns a fixed context with no thread check here, unlike Modern UI, which requires the UI
     * thread.
     */
    public static RecordingContext requireUiRecordingContext() {
        return UI_RECORDING_CONTEXT;
    }

    public static ImmediateContext requireImmediateContext() {
        return IMMEDIATE_CONTEXT;
    }
}
