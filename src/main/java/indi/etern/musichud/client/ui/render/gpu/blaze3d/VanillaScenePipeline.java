package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;

/** A scene pipeline backed by a Blaze3D render pipeline. */
public record VanillaScenePipeline(String name, RenderPipeline renderPipeline) implements ScenePipeline {
}
