// Stand-in for Modern UI's text render types: one GUI text pipeline per mode and variant, nothing compiled.
package icyllis.modernui.mc.text;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class TextRenderType {
    private static final Map<String, RenderPipeline> PIPELINES = new HashMap<>();

    private TextRenderType() {
    }

    public static RenderPipeline getPipelineForGui(int mode, boolean second) {
        String name = "gui_text_" + mode + (second ? "_second" : "");
        // No blend, depth or uniform settings are set here, unlike Modern UI's text pipelines,
        // which blend translucently.
        return PIPELINES.computeIfAbsent(name, n -> RenderPipeline.builder()
                .withLocation(ResourceLocation.fromNamespaceAndPath("modernui", "pipeline/" + n))
                .withVertexShader(ResourceLocation.fromNamespaceAndPath("modernui", "core/" + n))
                .withFragmentShader(ResourceLocation.fromNamespaceAndPath("modernui", "core/" + n))
                .withVertexFormat(DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS)
                .withSampler("Sampler0")
                .withSampler("Sampler2")
                .build());
    }
}
