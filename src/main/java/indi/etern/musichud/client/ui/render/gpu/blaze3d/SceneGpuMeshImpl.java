/*
 * Holds the GPU buffers for an indexed scene mesh. Vertex storage is sized at construction and
 * rewritten through update(), while the indices are uploaded once and never change. indexCount is
 * the number of indices a draw uses.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import indi.etern.musichud.client.ui.render.gpu.SceneMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A vertex buffer of fixed size, filled by update(), and a fixed 16-bit index buffer. */
public final class SceneGpuMeshImpl implements SceneMesh {
    private final GpuBuffer vertices;
    private final GpuBuffer indices;
    private final int indexCount;

    public SceneGpuMeshImpl(String label, int vertexBytes, short[] indices) {
        GpuDevice device = RenderSystem.getDevice();
        this.vertices = device.createBuffer(() -> label + " vertices", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, vertexBytes);
        // Each index takes two bytes in native order, as the device reads them, so six indices
        // take 12 bytes. Filling through a short view leaves data's position at 0, so the whole
        // upload is read.
        ByteBuffer data = ByteBuffer.allocateDirect(indices.length * Short.BYTES).order(ByteOrder.nativeOrder());
        data.asShortBuffer().put(indices);
        this.indices = device.createBuffer(() -> label + " indices", GpuBuffer.USAGE_INDEX, data);
        this.indexCount = indices.length;
    }

    public void update(ByteBuffer data) {
        // Writes into the whole vertex buffer; the copy-destination usage set at construction is
        // what allows this write.
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(vertices.slice(), data);
    }

    public GpuBuffer vertices() {
        return vertices;
    }

    public GpuBuffer indices() {
        return indices;
    }

    public int indexCount() {
        return indexCount;
    }

    public void close() {
        vertices.close();
        indices.close();
    }
}
