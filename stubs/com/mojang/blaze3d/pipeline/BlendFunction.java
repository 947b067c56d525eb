// Stand-in for Blaze3D's blend function: only the one the project names, nothing applied.
package com.mojang.blaze3d.pipeline;

public enum BlendFunction {
    TRANSLUCENT
}
