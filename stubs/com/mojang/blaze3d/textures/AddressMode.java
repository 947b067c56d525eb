// Stand-in for Blaze3D's texture address modes, with their GL values.
package com.mojang.blaze3d.textures;

public enum AddressMode {
    REPEAT(0x2901),
    CLAMP_TO_EDGE(0x812F);

    public final int gl;

    AddressMode(int gl) {
        this.gl = gl;
    }
}
