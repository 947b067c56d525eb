// Stand-in for arc3d's reference counting: starts at one; the last unref() deallocates.
package icyllis.arc3d.core;

public abstract class RefCnt {
    /**
     * A plain int here, unlike arc3d's counter, which is updated atomically.
     */
    private int refCnt = 1;

    public void ref() {
        refCnt++;
    }

    public void unref() {
        if (refCnt <= 0) throw new IllegalStateException("Already released");
        if (--refCnt == 0) deallocate();
    }

    public int getRefCnt() {
        return refCnt;
    }

    protected abstract void deallocate();
}
