/*
 * Wraps a prepared gradient run as a Minecraft GUI render state, holding the gradient, alpha and
 * fade until the GUI renderer asks for vertices. The texture setup is built from the run's texture
 * on first request and cached.
 */
package indi.etern.musichud.client.ui.render.text;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.render.state.GuiElementRenderState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

/**
 * GUI element for one prepared {@link GradientTextRun}. The given pose is passed to the
 * run when its vertices are written; pipeline and texture come from the run, the scissor
 * area from the constructor.
 */
public final class GradientTextRenderState implements GuiElementRenderState {
    private final Matrix3x2f pose;
    private final GradientTextRun run;
    private final GradientSpec gradient;
    private final float alpha;
    private final TextEdgeFade fade;
    @Nullable
    private final ScreenRectangle scissorArea;
    /**
     * Filled lazily by textureSetup() and reused by every later call.
     */
    @Nullable private TextureSetup textureSetup;

    public GradientTextRenderState(
            Matrix3x2f pose,
            GradientTextRun run,
            GradientSpec gradient,
            float alpha,
            TextEdgeFade fade,
            @Nullable ScreenRectangle scissorArea
    ) {
        this.pose = pose;
        this.run = run;
        this.gradient = gradient;
        this.alpha = alpha;
        // A null fade becomes NONE, so writeVertices never receives null.
        this.fade = fade == null ? TextEdgeFade.NONE : fade;
        this.scissorArea = scissorArea;
    }

    @Override
    public void buildVertices(@NotNull VertexConsumer vertices, float depth) {
        run.writeVertices(vertices, depth, pose, gradient, alpha, fade);
    }

    @Override
    public @NotNull RenderPipeline pipeline() {
        return run.pipeline();
    }

    @Override
    public @NotNull TextureSetup textureSetup() {
        if (textureSetup == null) {
            // Built once, so the run's texture is read only on the first call; a texture the run
            // reports later is not picked up.
            textureSetup = TextureSetup.singleTextureWithLightmap(run.texture());
        }
        return textureSetup;
    }

    @Override
    public @Nullable ScreenRectangle scissorArea() {
        return scissorArea;
    }

    @Override
    public @Nullable ScreenRectangle bounds() {
        // No bounds are reported for this element; only the scissor area, if given, is supplied.
        return null;
    }
}
