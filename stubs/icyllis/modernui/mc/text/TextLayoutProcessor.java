// Stand-in for Modern UI's layout processor: the base font size and the baked size at a pixel density.
package icyllis.modernui.mc.text;

public final class TextLayoutProcessor {
    public static int sBaseFontSize = 8;

    private TextLayoutProcessor() {
    }

    public static int computeFontSize(float density) {
        return Math.round(sBaseFontSize * density);
    }
}
