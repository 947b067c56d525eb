// Stand-in for the game's built-in vertex formats.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat EMPTY = new VertexFormat("EMPTY", 0);
    public static final VertexFormat POSITION_TEX = new VertexFormat("POSITION_TEX", 20);
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat("POSITION_COLOR_TEX_LIGHTMAP", 28);

    private DefaultVertexFormat() {
    }
}
