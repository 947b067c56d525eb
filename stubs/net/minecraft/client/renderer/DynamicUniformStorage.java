// Stand-in for the game's per-frame uniform storage: each uniform written gets its own slice of a
// buffer, and the slots are reused after endFrame().
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DynamicUniformStorage<T extends DynamicUniformStorage.DynamicUniform> implements AutoCloseable {
    private final String label;
    private final int blockSize;
    private GpuBuffer buffer;
    private int used;

    public DynamicUniformStorage(String label, int uboSize, int capacity) {
        this.label = label;
        this.blockSize = uboSize;
        this.buffer = RenderSystem.getDevice().createBuffer(() -> label, GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, uboSize * capacity);
    }

    public GpuBufferSlice writeUniform(T uniform) {
        if ((used + 1) * blockSize > buffer.size()) {
            // Slices handed out this frame keep the old buffer; later slots go into a larger one.
            buffer = RenderSystem.getDevice().createBuffer(() -> label, buffer.usage(), buffer.size() * 2);
        }
        GpuBufferSlice slice = buffer.slice(used++ * blockSize, blockSize);
        uniform.write(buffer.data().slice(slice.offset(), blockSize).order(ByteOrder.nativeOrder()));
        return slice;
    }

    /**
     * Only rewinds here; the game's storage also moves its ring buffer on, so last frame's slices
     * stay untouched.
     */
    public void endFrame() {
        used = 0;
    }

    @Override
    public void close() {
        buffer.close();
    }

    public interface DynamicUniform {
        void write(ByteBuffer buffer);
    }
}
