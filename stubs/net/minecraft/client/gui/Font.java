// Stand-in for the game's font: lays out one line, a glyph per character (blank ones for spaces),
// with characters below U+0100 on one glyph page and the rest on another. Nothing is rasterized.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final RenderPipeline TEXT = RenderPipeline.builder()
            .withLocation(ResourceLocation.fromNamespaceAndPath("minecraft", "pipeline/text"))
            .withVertexShader(ResourceLocation.fromNamespaceAndPath("minecraft", "core/rendertype_text"))
            .withFragmentShader(ResourceLocation.fromNamespaceAndPath("minecraft", "core/rendertype_text"))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS)
            .withSampler("Sampler0")
            .withSampler("Sampler2")
            .build();
    private final GpuTextureView[] pages = new GpuTextureView[2];
    private final Map<Integer, BakedGlyph> glyphs = new HashMap<>();
    private final StringSplitter splitter = new StringSplitter(Font::advance);

    public Font() {
        GpuDevice device = RenderSystem.getDevice();
        for (int i = 0; i < pages.length; i++) {
            int page = i;
            pages[i] = device.createTextureView(device.createTexture(() -> "Font page " + page,
                    GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_COPY_DST, TextureFormat.RGBA8, 128, 128, 1, 1));
        }
    }

    private static float advance(int codePoint) {
        // Every character but a space advances 6 here, unlike the game's fonts, where the advance
        // comes from each glyph.
        return codePoint == ' ' ? 4 : 6;
    }

    private BakedGlyph glyph(int codePoint) {
        return glyphs.computeIfAbsent(codePoint, c -> {
            if (Character.isWhitespace(c)) return new BakedGlyph(null, TEXT, 0, 0, 0, 0);
            float u = (c & 15) / 16f;
            float v = (c >> 4 & 15) / 16f;
            return new BakedGlyph(pages[c < 0x100 ? 0 : 1], TEXT, u, u + 1 / 16f, v, v + 1 / 16f);
        });
    }

    /**
     * Drop shadow and background colour are ignored here, unlike the game, which adds a shadow
     * copy of each glyph and a background rectangle.
     */
    public PreparedText prepareText(FormattedCharSequence text, float x, float y, int color, boolean dropShadow, int backgroundColor) {
        List<BakedGlyph.GlyphInstance> instances = new ArrayList<>();
        float cursor = x;
        for (int codePoint : text.text().codePoints().toArray()) {
            instances.add(new BakedGlyph.GlyphInstance(cursor, y, color, glyph(codePoint)));
            cursor += advance(codePoint);
        }
        return visitor -> instances.forEach(visitor::acceptGlyph);
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    public interface PreparedText {
        void visit(GlyphVisitor visitor);
    }

    public interface GlyphVisitor {
        void acceptGlyph(BakedGlyph.GlyphInstance glyph);

        default void acceptEffect(BakedGlyph glyph, BakedGlyph.Effect effect) {
        }
    }
}
