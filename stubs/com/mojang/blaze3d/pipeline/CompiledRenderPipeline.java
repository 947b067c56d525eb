// Stand-in for Blaze3D's compiled pipeline handle.
package com.mojang.blaze3d.pipeline;

public interface CompiledRenderPipeline {
    boolean isValid();
}
