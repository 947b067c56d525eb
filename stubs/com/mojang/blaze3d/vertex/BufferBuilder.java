// Stand-in for the game's vertex builder: records every vertex so a caller can read back what was
// written (overlay and normal are ignored).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * No vertex format is checked, so every attribute set is stored, whereas the real builder skips
 * elements its format lacks.
 */
public final class BufferBuilder implements VertexConsumer {
    public final List<Vertex> vertices = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        vertices.getLast().color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        vertices.getLast().u = u;
        vertices.getLast().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        vertices.getLast().light = v << 16 | u;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color;
        public float u;
        public float v;
        public int light;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
