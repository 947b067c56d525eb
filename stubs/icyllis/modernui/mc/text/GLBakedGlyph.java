// Stand-in for Modern UI's baked glyph: its box and texture coordinates; x == Integer.MIN_VALUE marks an empty glyph.
package icyllis.modernui.mc.text;

public class GLBakedGlyph {
    public int x;
    public int y;
    public int width;
    public int height;
    public float u1;
    public float v1;
    public float u2;
    public float v2;
}
