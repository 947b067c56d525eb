// Stand-in for Blaze3D's vertex format: a name and the bytes per vertex.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name, int vertexSize) {
    /**
     * Only TRIANGLES and QUADS here, unlike Blaze3D, which also has line, strip and fan modes.
     */
    public enum Mode {
        TRIANGLES,
        QUADS
    }

    public enum IndexType {
        SHORT
    }
}
