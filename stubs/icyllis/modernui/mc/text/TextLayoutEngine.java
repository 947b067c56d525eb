// Stand-in for Modern UI's layout engine: lays out one line with vanilla formatting codes, a glyph per code point.
package icyllis.modernui.mc.text;

import icyllis.modernui.graphics.text.Font;

import java.util.Arrays;

public final class TextLayoutEngine {
    public static int sMinPixelDensityForSDF = 4;
    /** Layouts are created for GUI scale 2. */
    private static final int RES_LEVEL = 2;
    private static final BitmapFont[] BITMAP_FONTS = {new BitmapFont(), new BitmapFont()};
    private static final TextLayoutEngine INSTANCE = new TextLayoutEngine();

    private TextLayoutEngine() {
    }

    public static TextLayoutEngine getInstance() {
        return INSTANCE;
    }

    public static int adjustPixelDensityForSDF(int resLevel) {
        return Math.max(resLevel, sMinPixelDensityForSDF);
    }

    /**
     * §o turns italic on, §k obfuscation, §r and the colour codes turn both off; codes give no
     * glyph. U+E000..U+E07F and U+E080..U+E0FF are two bitmap fonts and code points from U+1F300
     * emoji, both replacement glyphs (fake italic under §o); the rest is the ordinary font.
     */
    public TextLayout lookupVanillaLayout(String text) {
        // Every call builds a fresh layout with fixed advances, unlike Modern UI, which caches
        // layouts and shapes text with real font metrics.
        int[] codePoints = text.codePoints().toArray();
        int[] glyphs = new int[codePoints.length];
        float[] positions = new float[codePoints.length * 2];
        int[] flags = new int[codePoints.length];
        Font[] fonts = new Font[codePoints.length];
        boolean italic = false;
        boolean obfuscated = false;
        float advance = 0.0f;
        int n = 0;
        for (int i = 0; i < codePoints.length; i++) {
            int c = codePoints[i];
            if (c == '\u00A7') {
                int code = ++i < codePoints.length ? Character.toLowerCase(codePoints[i]) : 0;
                if (code == 'r' || Character.digit(code, 16) >= 0) {
                    italic = false;
                    obfuscated = false;
                }
                // Bold, strikethrough and underline codes give nothing here, unlike Modern UI,
                // which applies them.
                italic |= code == 'o';
                obfuscated |= code == 'k';
                continue;
            }
            boolean bitmap = c >= 0xE000 && c <= 0xE0FF;
            boolean emoji = c >= 0x1F300;
            glyphs[n] = c;
            positions[n << 1] = advance;
            flags[n] = (bitmap || emoji ? 0x20000000 | (italic ? 0x2000000 : 0) : 0) | (obfuscated ? 0x10000000 : 0);
            fonts[n] = bitmap ? BITMAP_FONTS[c >> 7 & 1] : emoji ? GlyphManager.EMOJI_FONT : GlyphManager.DEFAULT_FONT;
            // An ordinary glyph advances by its 10 px bake at res level 2 plus a pixel, a
            // replacement glyph by its 8 units plus one.
            advance += Character.isWhitespace(c) ? 2.0f : bitmap || emoji ? 9.0f : 5.5f;
            n++;
        }
        return new TextLayout(Arrays.copyOf(glyphs, n), Arrays.copyOf(positions, n << 1), Arrays.copyOf(flags, n), Arrays.copyOf(fonts, n), advance, RES_LEVEL);
    }
}
