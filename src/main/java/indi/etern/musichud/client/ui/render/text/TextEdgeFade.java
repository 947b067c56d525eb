/*
 * Yields the edge-fade alpha factor that GradientVertexConsumer multiplies into each vertex's
 * alpha.
 */
package indi.etern.musichud.client.ui.render.text;

/// Fades text in over {@code width} after {@code left} and out over {@code width} before
/// {@code right}, in text-local x; {@code width} must be positive.
public record TextEdgeFade(float left, float right, float width) {
    public static final TextEdgeFade NONE = new TextEdgeFade(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, 1.0f);

    /** The alpha factor at text-local {@code x}: 0 outside the edges, 1 between the fades. */
    public float factorAt(float x) {
        // With (0, 90, 8): x 4 gives 4/8 = 0.5, x 88 gives 2/8 = 0.25, x 45 gives 5.625, clamped
        // to 1, and any negative x gives 0.
        return Math.clamp(Math.min(x - left, right - x) / width, 0.0f, 1.0f);
    }
}
