/*
 * Wraps a vertex consumer so that glyph quads come out gradient-coloured. Each addVertex computes
 * a colour from the vertex's untransformed x and stores it. The following setColor call sends that
 * stored colour instead of its own arguments, so each vertex must be added before its colour is
 * set. All other attributes pass through unchanged.
 */
package indi.etern.musichud.client.ui.render.text;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/**
 * Forwards every vertex to the delegate, but colours it from the gradient at the vertex's x
 * before the pose, measured from {@code originX} across {@code totalAdvance}, with the alpha
 * times the edge fade there. Any colour the caller sets is replaced.
 */
public final class GradientVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    private final float originX;
    private final float totalAdvance;
    private final GradientSpec gradient;
    private final float alpha;
    private final TextEdgeFade fade;
    /**
     * The colour computed at the most recent addVertex, waiting for the next setColor.
     */
    private int color;

    public GradientVertexConsumer(VertexConsumer delegate, float originX, float totalAdvance, GradientSpec gradient, float alpha, TextEdgeFade fade) {
        this.delegate = delegate;
        this.originX = originX;
        this.totalAdvance = totalAdvance;
        this.gradient = gradient;
        this.alpha = alpha;
        this.fade = fade;
    }

    private void colorAt(float x) {
        float local = x - originX;
        // Position and fade both use x minus originX: with originX 10 and totalAdvance 80, x 50
        // samples the gradient at 0.5.
        color = gradient.sample(local / totalAdvance, alpha * fade.factorAt(local));
    }

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        colorAt(x);
        delegate.addVertex(pose, x, y, z);
        return this;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        colorAt(x);
        delegate.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        // The arguments are ignored; before any addVertex, the stored colour is still 0.
        delegate.setColor(color);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        delegate.setUv(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        delegate.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        delegate.setUv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        delegate.setNormal(x, y, z);
        return this;
    }
}
