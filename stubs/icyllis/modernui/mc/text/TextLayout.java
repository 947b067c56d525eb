// Stand-in for Modern UI's text layout: glyph ids, interleaved x/y positions, flags and fonts of one laid-out line.
package icyllis.modernui.mc.text;

import icyllis.modernui.graphics.text.Font;

public class TextLayout {
    /** From the top of the line to the baseline, in GUI units. */
    public static float sBaselineOffset = 7.0f;
    private final int[] glyphs;
    private final float[] positions;
    private final int[] flags;
    private final Font[] fonts;
    private final float totalAdvance;
    private final int createdResLevel;

    TextLayout(int[] glyphs, float[] positions, int[] flags, Font[] fonts, float totalAdvance, int createdResLevel) {
        this.glyphs = glyphs;
        this.positions = positions;
        this.flags = flags;
        this.fonts = fonts;
        this.totalAdvance = totalAdvance;
        this.createdResLevel = createdResLevel;
    }

    public int[] getGlyphs() {
        return glyphs;
    }

    public float[] getPositions() {
        return positions;
    }

    public int[] getGlyphFlags() {
        return flags;
    }

    public Font getFont(int index) {
        return fonts[index];
    }

    public float getTotalAdvance() {
        return totalAdvance;
    }

    public int getCreatedResLevel() {
        return createdResLevel;
    }
}
