/*
 * Drives SceneGpuContextImpl against the booted client's device and reads results back through GL
 * and the recorded render pass. Each test gets a fresh context. ClientConfig, the shader manager
 * and the RenderStats counters are shared, so tests reset the first two afterwards and compare
 * counters as deltas from values read at the start. Helpers cast scene textures to
 * SceneGpuTextureImpl to reach the GL texture behind them.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import indi.etern.musichud.client.ui.render.RenderStats;
import indi.etern.musichud.client.ui.render.gpu.SceneDraw;
import indi.etern.musichud.client.ui.render.gpu.SceneGpuContext;
import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;
import indi.etern.musichud.client.ui.render.gpu.SceneIndexedDraw;
import indi.etern.musichud.client.ui.render.gpu.SceneMesh;
import indi.etern.musichud.client.ui.render.gpu.ScenePipelineKey;
import indi.etern.musichud.client.ui.render.gpu.SceneSamplerBinding;
import indi.etern.musichud.client.ui.render.gpu.SceneSampling;
import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.gpu.SceneUniformBinding;
import indi.etern.musichud.client.ui.render.interop.InteropCapabilities;
import indi.etern.musichud.client.ui.render.interop.SceneInterop;
import indi.etern.musichud.client.ui.render.pipeline.SceneUniform;
import indi.etern.musichud.interfaces.ClientConfig;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

import static org.junit.jupiter.api.Assertions.*;

class SceneGpuContextImplTest {
    /**
     * One test replaces this mid-way, so reset() closes whichever context is current.
     */
    private SceneGpuContextImpl context;

    @BeforeEach
    void boot() {
        Minecraft.boot(false);
        context = new SceneGpuContextImpl();
    }

    @AfterEach
    void reset() {
        // Closing an already closed context does nothing, so tests that close it themselves still
        // pass here.
        context.close();
        ClientConfig.getInstance().setForceRgba8Fallback(false);
        ClientConfig.getInstance().setForceGL32Path(false);
        Minecraft.getInstance().shaderManager = new ShaderManager();
    }

    private static SceneGpuTextureImpl impl(SceneGpuTexture texture) {
        return (SceneGpuTextureImpl) texture;
    }

    private static boolean fromNativeAllocator(SceneGpuTexture texture) {
        // The native allocator hands back an anonymous GlTexture subclass, so any class other than
        // GlTexture marks its textures.
        return GlTexture.of(impl(texture).gpuTexture()).getClass() != GlTexture.class;
    }

    private static int internalFormat(SceneGpuTexture texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, GlTexture.of(impl(texture).gpuTexture()).glId());
        // Queries level 0's internal format through the 2D binding, which this helper leaves
        // changed.
        return GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
    }

    private static int firstPixel(SceneGpuTexture texture) {
        int[] pixels = new int[impl(texture).width() * impl(texture).height()];
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, GlTexture.of(impl(texture).gpuTexture()).glId());
        // Reading GL_BGRA unsigned bytes into ints gives packed ARGB on a little-endian host, so
        // pixel 0 compares directly with the clear colour.
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL30.GL_BGRA, GL11.GL_UNSIGNED_BYTE, pixels);
        return pixels[0];
    }

    private static RenderPass lastPass() {
        // The pass the device last recorded, holding the pipeline, targets, samplers, uniforms and
        // draw counts that a test inspects.
        return RenderSystem.getDevice().createCommandEncoder().lastRenderPass;
    }

    private static SceneUniform uniform(float value) {
        return new SceneUniform() {
            @Override
            public int getUBOSize() {
                return 16;
            }

            @Override
            public void write(ByteBuffer buffer) {
                // An absolute put at index 0 leaves the position unchanged; the draw tests read
                // the value back at the uniform slice's offset.
                buffer.putFloat(0, value);
            }
        };
    }

    private SceneDraw copy(SceneGpuTexture target, SceneGpuTexture source, SceneSampling sampling) {
        // Each copy is a blur-crop pass that samples source into target, with 0.5 in the crop
        // uniform and 16 bytes of uniform data.
        return new SceneDraw(target, context.pipeline(ScenePipelineKey.SCENE_BLUR_CROP, SceneTextureFormat.RGBA8),
                List.of(new SceneSamplerBinding("Sampler0", source, sampling)), List.of(new SceneUniformBinding("MHCrop", uniform(0.5f))));
    }

    @Test
    void targetsOfEachFormatAreCreatedClearedAndReleased() {
        // A live context reports full interop.
        assertSame(InteropCapabilities.FULL, SceneInterop.capabilities());
        int live = RenderStats.liveTargets();
        long bytes = RenderStats.liveBytes();
        // Per-key counts follow the labels: the cover blur target counts under blur, and the
        // canonical cover under canonical.
        int blur = RenderStats.targetsCreated("blur");
        int canonical = RenderStats.targetsCreated("canonical");
        SceneGpuTexture rgba8 = context.createRenderTarget("MusicHud cover blur", 64, 32, SceneTextureFormat.RGBA8);
        SceneGpuTexture rgba16f = context.createRenderTarget("MusicHud canonical cover", 16, 16, SceneTextureFormat.RGBA16F);
        assertEquals(GL11.GL_RGBA8, internalFormat(rgba8));
        // An 8-bit target comes from the Blaze3D allocator unless the GL32 switch is on.
        assertFalse(fromNativeAllocator(rgba8));
        assertEquals(GL30.GL_RGBA16F, internalFormat(rgba16f));
        assertEquals(live + 2, RenderStats.liveTargets());
        // Live bytes grow by 64*32*4 = 8192 for the 8-bit target and by 16*16*8 = 2048 for the
        // half-float one.
        assertEquals(bytes + 64 * 32 * 4 + 16 * 16 * 8, RenderStats.liveBytes());
        assertEquals(blur + 1, RenderStats.targetsCreated("blur"));
        assertEquals(canonical + 1, RenderStats.targetsCreated("canonical"));

        context.clear(rgba8, 0xFF336699);
        assertEquals(0xFF336699, firstPixel(rgba8));
        // Release closes the texture and takes only that target's 8192 bytes off the live count.
        context.release(rgba8);
        assertTrue(impl(rgba8).gpuTexture().isClosed());
        assertEquals(live + 1, RenderStats.liveTargets());
        assertEquals(bytes + 16 * 16 * 8, RenderStats.liveBytes());
    }

    @Test
    void configAndFallbackChooseAllocatorAndFormat() {
        ClientConfig config = ClientConfig.getInstance();
        config.setForceRgba8Fallback(true);
        // With the fallback on, a half-float request gets GL_RGBA8 storage and is sized at 4 bytes
        // a pixel, 256 bytes for 8x8.
        SceneGpuTexture forced = context.createRenderTarget("scene forced", 8, 8, SceneTextureFormat.RGBA16F);
        assertEquals(GL11.GL_RGBA8, internalFormat(forced));
        assertEquals(8 * 8 * 4, impl(forced).byteSize());
        config.setForceRgba8Fallback(false);

        // createNativeRenderTarget goes to the native allocator even for RGBA8 with both switches
        // off.
        assertTrue(fromNativeAllocator(context.createNativeRenderTarget("scene native", 8, 8, SceneTextureFormat.RGBA8)));
        config.setForceGL32Path(true);
        // With the GL32 switch on, plain createRenderTarget also routes RGBA8 targets there.
        assertTrue(fromNativeAllocator(context.createRenderTarget("scene gl32", 8, 8, SceneTextureFormat.RGBA8)));

        // On a device the native allocator cannot wrap for, its allocation throws and the blaze
        // allocator takes over, without half-float.
        GpuDevice gl = RenderSystem.getDevice();
        // The proxy forwards every call to the real device, so only the device's class differs.
        RenderSystem.initRenderer((GpuDevice) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GpuDevice.class},
                (proxy, method, args) -> method.invoke(gl, args)));
        // A context created after the swap is the one that sees the proxied device.
        try (SceneGpuContextImpl other = new SceneGpuContextImpl()) {
            SceneGpuTexture fallback = other.createRenderTarget("scene fallback", 8, 8, SceneTextureFormat.RGBA16F);
            assertFalse(fromNativeAllocator(fallback));
            assertEquals(GL11.GL_RGBA8, internalFormat(fallback));
            // Fallback storage is 8-bit, so 8x8 is counted at 256 bytes.
            assertEquals(8 * 8 * 4, impl(fallback).byteSize());
        }
    }

    @Test
    void sizesOutsideTheDeviceRangeAreRefusedBeforeAllocation() {
        // A size of zero, or one past the device maximum, is refused in either dimension and on
        // both creation paths, with nothing counted as live.
        int max = RenderSystem.getDevice().getMaxTextureSize();
        int live = RenderStats.liveTargets();
        assertThrows(IllegalArgumentException.class, () -> context.createRenderTarget("a", 0, 512, SceneTextureFormat.RGBA8));
        assertThrows(IllegalArgumentException.class, () -> context.createRenderTarget("a", 1, max + 1, SceneTextureFormat.RGBA8));
        assertThrows(IllegalArgumentException.class, () -> context.createNativeRenderTarget("a", max + 1, 1, SceneTextureFormat.RGBA8));
        assertEquals(live, RenderStats.liveTargets());
    }

    @Test
    void closeFreesEverythingOnceAndOnlyTheNewestContextUninstallsInterop() {
        // This target and the source created below stay live until close; the released target and
        // mesh are freed before that.
        SceneGpuTexture target = context.createRenderTarget("scene target", 8, 8, SceneTextureFormat.RGBA8);
        SceneGpuTexture released = context.createRenderTarget("scene released", 8, 8, SceneTextureFormat.RGBA8);
        SceneMesh mesh = context.createMesh("mesh", 80, new short[]{0, 1, 2});
        SceneMesh releasedMesh = context.createMesh("mesh", 80, new short[]{0, 1, 2});
        context.release(releasedMesh);
        // Releasing a mesh closes its vertex buffer at once.
        assertTrue(((SceneGpuMeshImpl) releasedMesh).vertices().isClosed());
        context.release(released);
        context.draw(copy(target, context.createRenderTarget("scene source", 4, 4, SceneTextureFormat.RGBA8), SceneSampling.LINEAR));
        // Keeps the uniform buffer the draw used, to check that closing the context closes it too.
        var uniformBuffer = lastPass().uniforms.get("MHCrop").buffer();
        // live counts this target and the source drawn from, but not the released target.
        int live = RenderStats.liveTargets();

        SceneGpuContextImpl older = context;
        // A newer context is opened before the older one closes, so interop stays FULL after the
        // older one goes.
        context = new SceneGpuContextImpl();
        older.close();
        assertSame(InteropCapabilities.FULL, SceneInterop.capabilities());
        // Close freed the two remaining targets.
        assertEquals(live - 2, RenderStats.liveTargets());
        assertTrue(impl(target).gpuTexture().isClosed());
        assertTrue(((SceneGpuMeshImpl) mesh).indices().isClosed());
        assertTrue(uniformBuffer.isClosed());
        // Release and close after close neither fail nor change the counts, while clear and create
        // throw IllegalStateException.
        older.release(target);
        older.close();
        assertEquals(live - 2, RenderStats.liveTargets());
        assertThrows(IllegalStateException.class, () -> older.clear(target, 0));
        assertThrows(IllegalStateException.class, () -> older.createRenderTarget("a", 1, 1, SceneTextureFormat.RGBA8));

        context.close();
        // Closing the newest context turns interop off.
        assertSame(InteropCapabilities.NONE, SceneInterop.capabilities());
    }

    @Test
    void pipelinesAreBuiltOncePerKeyAndPrecompileFromTheShippedShaders() {
        // Every key yields a VanillaScenePipeline named after the key.
        Set<String> names = Stream.of(ScenePipelineKey.values())
                .map(key -> context.pipeline(key, SceneTextureFormat.RGBA8))
                .peek(pipeline -> assertInstanceOf(VanillaScenePipeline.class, pipeline))
                .map(pipeline -> pipeline.name()).collect(Collectors.toSet());
        assertEquals(Stream.of(ScenePipelineKey.values()).map(Enum::name).collect(Collectors.toSet()), names);
        // A key maps to one pipeline, whatever target format is asked for.
        assertSame(context.pipeline(ScenePipelineKey.SCENE_COPY, SceneTextureFormat.RGBA8),
                context.pipeline(ScenePipelineKey.SCENE_COPY, SceneTextureFormat.RGBA16F));
        // Precompiling reports DONE with the shipped shaders, NOT_READY without a shader manager,
        // and FAILED when one shader source is missing.
        assertEquals(SceneGpuContext.PrecompileResult.DONE, context.precompilePipelines());

        Minecraft.getInstance().shaderManager = null;
        assertEquals(SceneGpuContext.PrecompileResult.NOT_READY, context.precompilePipelines());
        Minecraft.getInstance().shaderManager = new ShaderManager() {
            @Override
            public String getShader(net.minecraft.resources.ResourceLocation id, com.mojang.blaze3d.shaders.ShaderType type) {
                // Only scene_cover_blend's source is withheld; every other shader still loads.
                return id.getPath().equals("core/scene_cover_blend") ? null : super.getShader(id, type);
            }
        };
        assertEquals(SceneGpuContext.PrecompileResult.FAILED, context.precompilePipelines());
    }

    @Test
    void drawBindsSamplersAndUniformsAndEndFrameReusesUniformSlots() {
        SceneGpuTexture target = context.createRenderTarget("scene target", 8, 8, SceneTextureFormat.RGBA8);
        SceneGpuTexture source = context.createRenderTarget("scene source", 8, 8, SceneTextureFormat.RGBA8);
        long passes = RenderStats.passes();
        long uniformBytes = RenderStats.uniformBytes();
        context.draw(copy(target, source, SceneSampling.NEAREST));
        RenderPass first = lastPass();
        // The target's view is the colour attachment, and the source's view is bound as Sampler0.
        assertSame(impl(target).view(), first.colorTexture);
        assertSame(impl(source).view(), first.samplers.get("Sampler0"));
        // The copy is one non-indexed draw of 3 vertices.
        assertEquals(List.of(3), first.draws);
        // Nearest sampling sets the source texture's own GL min filter, and its wrap mode is
        // clamp-to-edge.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, GlTexture.of(impl(source).gpuTexture()).glId());
        assertEquals(GL11.GL_NEAREST, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER));
        assertEquals(GL30.GL_CLAMP_TO_EDGE, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S));
        var slice = first.uniforms.get("MHCrop");
        // The crop value 0.5 lands at the slice's offset within the uniform buffer.
        assertEquals(0.5f, slice.buffer().data().getFloat(slice.offset()));

        context.draw(copy(target, source, SceneSampling.LINEAR));
        var second = lastPass().uniforms.get("MHCrop");
        // A second draw in the same frame shares the buffer but takes a new slot; after endFrame,
        // the first slot's offset comes back.
        assertSame(slice.buffer(), second.buffer());
        assertNotEquals(slice.offset(), second.offset());
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, GlTexture.of(impl(source).gpuTexture()).glId());
        // Switching the binding to linear updates the same texture's filter.
        assertEquals(GL11.GL_LINEAR, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER));
        context.endFrame();
        context.draw(copy(target, source, SceneSampling.LINEAR));
        assertEquals(slice.offset(), lastPass().uniforms.get("MHCrop").offset());
        assertEquals(passes + 3, RenderStats.passes());
        // Three passes at 16 uniform bytes each add 48.
        assertEquals(uniformBytes + 48, RenderStats.uniformBytes());

        // A draw may not sample its own target, either through the target itself or through
        // another view of the same texture.
        assertThrows(IllegalArgumentException.class, () -> context.draw(copy(target, target, SceneSampling.LINEAR)));
        BlazeTextureViewRef otherView = SceneTextureAdapters.wrap(RenderSystem.getDevice().createTextureView(impl(target).gpuTexture()));
        assertThrows(IllegalArgumentException.class, () -> context.draw(new SceneDraw(target,
                context.pipeline(ScenePipelineKey.SCENE_COPY, SceneTextureFormat.RGBA8),
                List.of(new SceneSamplerBinding("Sampler0", otherView, SceneSampling.LINEAR)), List.of())));
    }

    @Test
    void indexedDrawsTheMeshWithTheWarpPipelineOverTheTarget() {
        SceneGpuTexture target = context.createRenderTarget("scene target", 8, 8, SceneTextureFormat.RGBA8);
        context.clear(target, 0xFF102030);
        // Four vertices of 20 bytes make the 80-byte vertex buffer, and six indices make two
        // triangles.
        SceneMesh mesh = context.createMesh("warp", 4 * 20, new short[]{0, 1, 2, 2, 3, 0});
        long meshBytes = RenderStats.meshBytes();
        // The absolute put leaves position 0 and limit 80, and all 80 bytes are counted as mesh
        // upload.
        context.updateMesh(mesh, ByteBuffer.allocate(80).order(ByteOrder.nativeOrder()).putFloat(0, 1.5f));
        var pipeline = context.pipeline(ScenePipelineKey.SCENE_COVER_WARP_PROCEDURAL, SceneTextureFormat.RGBA8);
        context.drawIndexed(new SceneIndexedDraw(new SceneDraw(target, pipeline, List.of(), List.of()), mesh));
        RenderPass pass = lastPass();
        // The pass uses the key's Blaze3D pipeline, the mesh's buffers and one draw of all 6
        // indices.
        assertSame(((VanillaScenePipeline) pipeline).renderPipeline(), pass.pipeline);
        assertSame(((SceneGpuMeshImpl) mesh).vertices(), pass.vertexBuffer);
        assertEquals(1.5f, pass.vertexBuffer.data().getFloat(0));
        assertSame(((SceneGpuMeshImpl) mesh).indices(), pass.indexBuffer);
        assertEquals(List.of(6), pass.draws);
        assertEquals(meshBytes + 80, RenderStats.meshBytes());
        // The indexed draw leaves the cleared first pixel as it was.
        assertEquals(0xFF102030, firstPixel(target));
    }

    @Test
    void mainColorSourceDescribesTheMainTarget() {
        // The main colour source reports the main target's view, its pixel size and the window's
        // GUI scale.
        var main = Minecraft.getInstance().getMainRenderTarget();
        SceneGpuContext.MainColorSource source = context.mainColorSource();
        assertSame(main.getColorTextureView(), SceneTextureAdapters.view(source.texture()));
        assertEquals(main.width, source.width());
        assertEquals(main.height, source.height());
        assertEquals(Minecraft.getInstance().getWindow().getGuiScale(), source.guiScale());
    }

    @Test
    void deferredBackdropsRunOnceInOrderPastFailures() {
        List<String> ran = new ArrayList<>();
        context.deferBackdrop(() -> ran.add("first"));
        // A null step is skipped, and a throwing step does not stop the rest.
        context.deferBackdrop(null);
        context.deferBackdrop(() -> {
            throw new IllegalStateException("broken step");
        });
        context.deferBackdrop(() -> {
            ran.add("second");
            context.deferBackdrop(() -> ran.add("next"));
        });
        context.runDeferredBackdrop();
        assertEquals(List.of("first", "second"), ran);
        // A step deferred while running waits for the next run, and a third run finds nothing
        // left, so each step runs exactly once.
        context.runDeferredBackdrop();
        context.runDeferredBackdrop();
        assertEquals(List.of("first", "second", "next"), ran);
    }
}
