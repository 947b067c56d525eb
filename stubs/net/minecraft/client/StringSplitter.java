// Stand-in for the game's text measurer.
package net.minecraft.client;

import java.util.function.IntToDoubleFunction;

import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    private final IntToDoubleFunction widths;

    public StringSplitter(IntToDoubleFunction widths) {
        this.widths = widths;
    }

    /**
     * Widths ignore style here, unlike the game's width provider, which also takes the style, so
     * bold text measures wider.
     */
    public float stringWidth(FormattedCharSequence text) {
        return (float) text.text().codePoints().mapToDouble(widths).sum();
    }
}
