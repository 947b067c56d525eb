// Stand-in for the game's display-ordered text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
