// Stand-in for Modern UI's glyph manager: glyph boxes from fixed metrics on empty GL atlases; nothing is rasterized.
package icyllis.modernui.mc.text;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import icyllis.modernui.graphics.text.Font;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GlyphManager {
    public static final Font DEFAULT_FONT = new Font() {
    };
    public static final Font EMOJI_FONT = new Font() {
    };
    private static final GlyphManager INSTANCE = new GlyphManager();
    private final Map<Font, GpuTextureView> textures = new HashMap<>();

    private GlyphManager() {
    }

    public static GlyphManager getInstance() {
        return INSTANCE;
    }

    /**
     * An ordinary glyph is 5/8 of the font size wide and the font size high in device pixels, with
     * an ascent of 7/8 of it; a bitmap glyph (stored at 8x) or an emoji (on a 64-unit scale) is an
     * 8x8 box with ascent 7. Whitespace is empty. The UVs are the code point's cell on a 16x16 grid.
     */
    public GLBakedGlyph lookupGlyph(Font font, int fontSize, int glyphId) {
        GLBakedGlyph glyph = new GLBakedGlyph();
        if (Character.isWhitespace(glyphId)) {
            glyph.x = Integer.MIN_VALUE;
            return glyph;
        }
        boolean ordinary = font == DEFAULT_FONT;
        glyph.y = ordinary ? -fontSize * 7 / 8 : -56;
        glyph.width = ordinary ? fontSize * 5 / 8 : 64;
        glyph.height = ordinary ? fontSize : 64;
        glyph.u1 = (glyphId & 15) / 16.0f;
        glyph.v1 = (glyphId >> 4 & 15) / 16.0f;
        glyph.u2 = glyph.u1 + 1 / 16.0f;
        glyph.v2 = glyph.v1 + 1 / 16.0f;
        return glyph;
    }

    /** The font's digits, all of one width; none for whitespace. */
    public FastCharSet lookupFastChars(Font font, int fontSize, int glyphId) {
        List<GLBakedGlyph> glyphs = new ArrayList<>();
        for (int c = '0'; c <= '9' && !Character.isWhitespace(glyphId); c++) {
            glyphs.add(lookupGlyph(font, fontSize, c));
        }
        return new FastCharSet(glyphs);
    }

    public GpuTextureView getFontTexture() {
        return texture(DEFAULT_FONT);
    }

    public GpuTextureView getEmojiTexture() {
        return texture(EMOJI_FONT);
    }

    public GpuTextureView getCurrentTexture(BitmapFont font) {
        return texture(font);
    }

    private GpuTextureView texture(Font font) {
        // Each font gets a blank 256x256 atlas on first request that is never written, unlike
        // Modern UI, whose atlases receive rasterized glyphs and grow as they fill.
        return textures.computeIfAbsent(font, f -> {
            GpuDevice device = RenderSystem.getDevice();
            return device.createTextureView(device.createTexture(() -> "Glyph atlas", GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_COPY_DST, TextureFormat.RGBA8, 256, 256, 1, 1));
        });
    }

    public static class FastCharSet extends GLBakedGlyph {
        public final List<GLBakedGlyph> glyphs;

        public FastCharSet(List<GLBakedGlyph> glyphs) {
            this.glyphs = glyphs;
        }
    }
}
