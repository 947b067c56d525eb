/*
 * Runs the scene stack once, end to end, on the calling thread and prints what each step returned.
 * It boots the client and opens a scene context. It makes a half-float target, clears it, builds a
 * cover source from a generated 32x32 image and draws the cover-resolve pass from it into the
 * target. Then it lays out one gradient string with both text builders, exports the target and
 * ends the frame. The try block closes the context last, so the final line reports the counters
 * and interop state after everything the context owned is gone.
 */
package indi.etern.musichud.example;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.BufferBuilder;

import indi.etern.musichud.client.ui.hud.metadata.BackgroundImages;
import indi.etern.musichud.client.ui.render.RenderStats;
import indi.etern.musichud.client.ui.render.gpu.SceneCoverSource;
import indi.etern.musichud.client.ui.render.gpu.SceneDraw;
import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;
import indi.etern.musichud.client.ui.render.gpu.ScenePipelineKey;
import indi.etern.musichud.client.ui.render.gpu.SceneSamplerBinding;
import indi.etern.musichud.client.ui.render.gpu.SceneSampling;
import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.gpu.SceneUniformBinding;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.BlazeSceneCoverSources;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneGpuContextImpl;
import indi.etern.musichud.client.ui.render.interop.InteropTarget;
import indi.etern.musichud.client.ui.render.interop.InteropUsage;
import indi.etern.musichud.client.ui.render.interop.SceneInterop;
import indi.etern.musichud.client.ui.render.pipeline.SceneUniform;
import indi.etern.musichud.client.ui.render.text.GradientSpec;
import indi.etern.musichud.client.ui.render.text.GradientTextRenderState;
import indi.etern.musichud.client.ui.render.text.ModernTextGeometry;
import indi.etern.musichud.client.ui.render.text.TextEdgeFade;
import indi.etern.musichud.client.ui.render.text.VanillaTextGeometry;
import indi.etern.musichud.client.utils.image.ImageTextureData;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.joml.Matrix3x2f;

/**
 * Does the host's part once: boots the stand-in client, then on this (render) thread drives the
 * scene context, the cover source, both gradient-text geometries and the interop export, printing
 * what each step returned.
 */
public final class SceneExample {
    private SceneExample() {
    }

    public static void main(String[] args) {
        // The returned client supplies the font that both text builders lay out with further down.
        Minecraft minecraft = Minecraft.boot(false);
        // Closing the context at the end of this block releases what it still owns; the line after
        // the block reads the counters once that has happened.
        try (SceneGpuContextImpl context = new SceneGpuContextImpl()) {
            System.out.println("precompilePipelines: " + context.precompilePipelines());
            // Half-float storage takes 8 bytes a pixel, so 256x128 adds 262144 live bytes; if the
            // target is stored as 8-bit instead, it adds 131072.
            SceneGpuTexture target = context.createRenderTarget("MusicHud scene example", 256, 128, SceneTextureFormat.RGBA16F);
            System.out.println("render target: RGBA16F 256x128, " + RenderStats.liveBytes() + " bytes live");
            // The clear colour is packed ARGB, with alpha in the top byte.
            context.clear(target, 0xFF203040);

            NativeImage image = new NativeImage(32, 32, true);
            for (int y = 0; y < 32; y++) {
                // Multiplication binds before the shifts, so x*8 and y*8 run 0..248 and each fits
                // its own byte: x=31, y=0 gives 0xFFF80080.
                for (int x = 0; x < 32; x++) image.setPixel(x, y, 0xFF000000 | x * 8 << 16 | y * 8 << 8 | 0x80);
            }
            DynamicTexture artwork = new DynamicTexture(() -> "example cover", image);
            // Only the original slot is filled; the cover-source tests show a ready original being
            // the image sampled, at its own size, here 32x32.
            SceneCoverSource cover = BlazeSceneCoverSources.of(new BackgroundImages(new ImageTextureData(artwork), null));
            System.out.println("cover source: " + cover.width() + "x" + cover.height());
            SceneUniform resolve = new SceneUniform() {
                @Override
                public int getUBOSize() {
                    // Sixteen bytes, matching the four floats write() puts.
                    return 16;
                }

                @Override
                public void write(ByteBuffer buffer) {
                    // Each relative put advances the position by 4 bytes, filling exactly the 16
                    // bytes reported above.
                    buffer.putFloat(1.0f).putFloat(1.0f).putFloat(0.0f).putFloat(0.0f);
                }
            };
            // The pipeline is requested for the target's RGBA16F format; the context tests show
            // one pipeline per key serving either format.
            context.draw(new SceneDraw(target, context.pipeline(ScenePipelineKey.SCENE_COVER_RESOLVE, SceneTextureFormat.RGBA16F),
                    List.of(new SceneSamplerBinding("Sampler0", cover.texture(), SceneSampling.LINEAR)),
                    List.of(new SceneUniformBinding("MHCoverResolve", resolve))));
            System.out.println("scene pass drawn: SCENE_COVER_RESOLVE");

            GradientSpec gradient = new GradientSpec(0xFF6EC6, 0x7873F5);
            // Text fades in over 8 units after local x 0 and out over 8 units before 90, so a
            // glyph at local x 4 gets half its alpha.
            TextEdgeFade fade = new TextEdgeFade(0, 90, 8);
            // The string carries § formatting codes, a private-use code point and a surrogate
            // pair, so both builders lay out styled and two-char glyphs.
            String text = "Now playing: \uE001 §oSong §kTitle \uD83C\uDFB5";
            List<GradientTextRenderState> vanilla = VanillaTextGeometry.build(minecraft.font, text, 10, 20, gradient, 1.0f, fade, null, new Matrix3x2f());
            // Same text and settings as the line above, but 20 units lower and through a pose
            // scaled by 1.5.
            List<GradientTextRenderState> modern = ModernTextGeometry.build(minecraft.font, text, 10, 40, gradient, 1.0f, fade, null, new Matrix3x2f().scale(1.5f));
            System.out.println("vanilla text: " + vanilla.size() + " runs, " + vertices(vanilla) + " vertices");
            System.out.println("modern text: " + modern.size() + " runs, " + vertices(modern) + " vertices");

            // The export is released by try-with-resources before the frame ends.
            try (InteropTarget exported = SceneInterop.exportTexture(target, InteropUsage.SAMPLED)) {
                System.out.println("exported to arc3d: " + exported.arcImage().getClass().getSimpleName() + " " + exported.width() + "x" + exported.height());
            }
            // The context tests show that ending the frame lets later draws reuse uniform slots.
            context.endFrame();
            System.out.println("stats: " + RenderStats.liveTargets() + " live targets, " + RenderStats.passes() + " passes, "
                    + RenderStats.uniformBytes() + " uniform bytes");
            artwork.close();
        }
        // The context is closed by now, and the context tests show that closing the newest one
        // leaves interop reporting NONE.
        System.out.println("context closed: " + RenderStats.liveTargets() + " live targets, interop " + SceneInterop.capabilities());
    }

    private static int vertices(List<GradientTextRenderState> states) {
        // Counts vertices by letting every run write into one fresh builder and then reading how
        // many it holds.
        BufferBuilder gui = new BufferBuilder();
        states.forEach(state -> state.buildVertices(gui, 0.0f));
        return gui.vertices.size();
    }
}
