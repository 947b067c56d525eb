// Stand-in for arc3d's immediate context: remembers which parts of its cached GL state were reset.
package icyllis.arc3d.engine;

public final class ImmediateContext {
    private int resetBits;

    public void resetContext(int state) {
        resetBits |= state;
    }

    public int getResetBits() {
        return resetBits;
    }
}
