// Stand-in for Blaze3D's GPU buffer: the bytes live in a heap buffer; nothing is drawn from them.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_WRITE = 2;
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;
    public static final int USAGE_UNIFORM = 128;
    private final int usage;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(int usage, int size) {
        this.usage = usage;
        this.data = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    public int usage() {
        return usage;
    }

    public int size() {
        return data.capacity();
    }

    /** The buffer's bytes, for writers and for readers of what was written. */
    public ByteBuffer data() {
        return data;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }

    public GpuBufferSlice slice(int offset, int length) {
        return new GpuBufferSlice(this, offset, length);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only the flag is set; the real GL-backed buffer also deletes its GL buffer on close.
        closed = true;
    }
}
