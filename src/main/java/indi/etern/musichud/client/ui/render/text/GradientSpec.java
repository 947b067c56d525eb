/*
 * Interpolates each RGB byte linearly between the two colours and packs the result with a
 * separately computed alpha byte.
 */
package indi.etern.musichud.client.ui.render.text;

/// A left-to-right gradient between two RGB colours (the alpha bytes are ignored).
public record GradientSpec(int from, int to) {
    /**
     * The colour at {@code position} (0 at the left edge, 1 at the right, clamped) with alpha
     * 0..1 in the alpha channel, truncated to a byte like the emoji alpha: 0.5 gives 0x7F.
     */
    public int sample(float position, float alpha) {
        float t = Math.clamp(position, 0.0f, 1.0f);
        int a = Math.clamp((int) (alpha * 255.0f), 0, 255);
        return a << 24 | channel(16, t) << 16 | channel(8, t) << 8 | channel(0, t);
    }

    private int channel(int shift, float t) {
        // This parses as (from >> shift) & 255, so only the byte at shift is read.
        int start = from >> shift & 255;
        int end = to >> shift & 255;
        // Channels round while alpha truncates: halfway from 0 to 255 gives 127.5, which rounds to
        // 128 (0x80).
        return Math.round(start + (end - start) * t);
    }
}
