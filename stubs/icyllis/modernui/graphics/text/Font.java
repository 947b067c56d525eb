// Stand-in for Modern UI's font: a marker for the font a laid-out glyph comes from.
package icyllis.modernui.graphics.text;

public interface Font {
}
