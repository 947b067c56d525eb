/*
 * Blaze3d implementation of the scene GPU context, usable only on the render thread. It allocates
 * render targets, meshes, cached pipelines and per-uniform storages, and tracks each of them so
 * close can free everything together. Fullscreen draws go through SceneNativePassRenderer, while
 * indexed draws open their own render pass. Sampler and uniform bindings are rebuilt into shared
 * scratch maps on each draw. Uniform storages written during a frame are remembered so that
 * endFrame can advance them. Closing also uninstalls the global interop backend, but only if no
 * newer context exists.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import indi.etern.musichud.MusicHud;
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
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.GlHalfFloatAllocator;
import indi.etern.musichud.client.ui.render.interop.SceneInterop;
import indi.etern.musichud.client.ui.render.interop.gl.GlInteropBackend;
import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;
import indi.etern.musichud.client.ui.render.pipeline.SceneUniform;
import indi.etern.musichud.interfaces.ClientConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DynamicUniformStorage;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SceneGpuContextImpl implements SceneGpuContext {
    private final SceneTextureAllocator blazeAllocator;
    /**
     * Serves half-float targets, the forced GL32 path and every createNativeRenderTarget call.
     */
    private final SceneTextureAllocator halfFloatAllocator;
    private final int maxTextureSize;
    private final boolean rgba16fTargets;
    /**
     * Each new context takes the next number (the first gets 1), which close compares with
     * latestGeneration.
     */
    private final int generation = ++latestGeneration;
    private final Map<ScenePipelineKey, ScenePipeline> pipelines = new HashMap<>();
    /**
     * One storage per pipeline, uniform name and block size, created on first use.
     */
    private final Map<UniformKey, DynamicUniformStorage<UniformAdapter>> uniformStorages = new HashMap<>();
    /**
     * Identity set of the storages written since the last endFrame, so each one is advanced only
     * once per frame.
     */
    private final Set<DynamicUniformStorage<UniformAdapter>> writtenStorages = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<SceneGpuTextureImpl> textures = new ArrayList<>();
    private final List<SceneGpuMeshImpl> meshes = new ArrayList<>();
    /**
     * Reused by every draw: the maps returned by samplers and uniforms are overwritten on the next
     * call.
     */
    private final Map<String, GpuTextureView> samplerScratch = new HashMap<>();
    private final Map<String, GpuBufferSlice> uniformScratch = new HashMap<>();
    private final List<Runnable> deferredBackdrops = new ArrayList<>();
    private boolean closed;
    private static int latestGeneration;

    public SceneGpuContextImpl() {
        RenderSystem.assertOnRenderThread();
        GpuDevice device = RenderSystem.getDevice();
        this.blazeAllocator = new BlazeTextureAllocator(device);
        this.halfFloatAllocator = new GlHalfFloatAllocator(device);
        this.maxTextureSize = device.getMaxTextureSize();
        // Half-float support is probed once here and cached for the context's lifetime.
        this.rgba16fTargets = halfFloatAllocator.supportsHalfFloat();
        // Install the GL interop backend for this context.
        SceneInterop.install(GlInteropBackend.INSTANCE);
    }

    @Override
    public SceneGpuTexture createRenderTarget(String label, int width, int height, SceneTextureFormat format) {
        assertOpen();
        // Sizes must lie between 1 and the device maximum, inclusive; 0x0 or anything over the
        // limit is rejected before any allocation.
        if (width < 1 || height < 1 || width > maxTextureSize || height > maxTextureSize) {
            throw new IllegalArgumentException("Invalid scene target size: " + width + "x" + height);
        }
        // Half-float targets and the forced GL32 path go through the native allocator,
        // falling back to the blaze allocator if it fails.
        boolean half = format == SceneTextureFormat.RGBA16F
                && rgba16fTargets
                && !ClientConfig.getInstance().getForceRgba8Fallback();
        // Example: RGBA16F with device support and no forced fallback uses the native allocator
        // with half=true. RGBA8 with the GL32 path forced uses the native allocator with
        // half=false.
        boolean nativeTarget = half || ClientConfig.getInstance().getForceGL32Path();
        var allocator = nativeTarget ? halfFloatAllocator : blazeAllocator;
        SceneTextureAllocator.SceneAllocatedTexture allocated;
        try {
            allocated = allocator.allocate(label, width, height, half);
        } catch (RuntimeException | LinkageError failure) {
            // Failures from the blaze allocator propagate; only native allocations get the 8-bit
            // retry.
            if (!nativeTarget) throw failure;
            allocated = blazeAllocator.allocate(label, width, height, false);
        }
        // Tracked so that close can free it and release can report its size once.
        SceneGpuTextureImpl texture = new SceneGpuTextureImpl(format, allocated, maxTextureSize);
        textures.add(texture);
        // RenderStats keys are the shortened label, and the byte size is subtracted again on
        // release or close.
        RenderStats.targetCreated(compactLabel(label), texture.byteSize());
        return texture;
    }

    @Override
    public SceneGpuTexture createNativeRenderTarget(String label, int width, int height, SceneTextureFormat format) {
        assertOpen();
        if (width < 1 || height < 1 || width > maxTextureSize || height > maxTextureSize) {
            throw new IllegalArgumentException("Invalid scene target size: " + width + "x" + height);
        }
        boolean half = format == SceneTextureFormat.RGBA16F
                && rgba16fTargets
                && !ClientConfig.getInstance().getForceRgba8Fallback();
        SceneTextureAllocator.SceneAllocatedTexture allocated;
        try {
            allocated = halfFloatAllocator.allocate(label, width, height, half);
        } catch (RuntimeException | LinkageError failure) {
            // Unlike createRenderTarget, this always tries the native allocator regardless of
            // config, and falls back to an 8-bit blaze target on any failure.
            allocated = blazeAllocator.allocate(label, width, height, false);
        }
        SceneGpuTextureImpl texture = new SceneGpuTextureImpl(format, allocated, maxTextureSize);
        textures.add(texture);
        RenderStats.targetCreated(compactLabel(label), texture.byteSize());
        return texture;
    }

    // Strips the common label prefixes to form the RenderStats target keys.
    private static String compactLabel(String label) {
        // Only one of the cover, scene or procedural prefixes is removed. For example, "MusicHud
        // cover blur" becomes "blur", "MusicHud canonical cover" becomes "canonical", and an
        // unprefixed label is returned unchanged.
        String shortLabel = label.startsWith("MusicHud ") ? label.substring("MusicHud ".length()) : label;
        if (shortLabel.startsWith("cover ")) return shortLabel.substring("cover ".length());
        if (shortLabel.startsWith("scene ")) return shortLabel.substring("scene ".length());
        if (shortLabel.startsWith("procedural ")) return shortLabel.substring("procedural ".length());
        if (shortLabel.equals("canonical cover")) return "canonical";
        return shortLabel;
    }

    @Override
    public ScenePipeline pipeline(ScenePipelineKey key, SceneTextureFormat targetFormat) {
        assertOpen();
        // Cached only by key, so every target format gets the same pipeline instance, built once
        // per context.
        return pipelines.computeIfAbsent(key, ignored ->
                new VanillaScenePipeline(key.name(), createPipeline(key)));
    }

    @Override
    public SceneMesh createMesh(String label, int vertexBytes, short[] indices) {
        assertOpen();
        var mesh = new SceneGpuMeshImpl(label, vertexBytes, indices);
        meshes.add(mesh);
        return mesh;
    }

    @Override
    public void updateMesh(SceneMesh mesh, ByteBuffer vertices) {
        assertOpen();
        // The byte count is taken before the upload, from the buffer's remaining bytes.
        RenderStats.meshUploaded(vertices.remaining());
        requireMesh(mesh).update(vertices);
    }

    @Override
    public void draw(SceneDraw draw) {
        assertOpen();
        RenderStats.pass();
        // Textures, pipelines and meshes from another implementation are rejected with
        // IllegalArgumentException.
        SceneGpuTextureImpl target = requireTexture(draw.target());
        Map<String, GpuTextureView> samplers = samplers(draw);
        Map<String, GpuBufferSlice> uniforms = uniforms(draw);
        // Both maps are shared scratch maps, so they must be consumed here before another draw
        // rebuilds them.
        renderer.draw(requirePipeline(draw.pipeline()), target.view(), samplers, uniforms);
    }

    @Override
    public void drawIndexed(SceneIndexedDraw draw) {
        assertOpen();
        RenderStats.pass();
        SceneGpuTextureImpl target = requireTexture(draw.draw().target());
        SceneGpuMeshImpl mesh = requireMesh(draw.mesh());
        Map<String, GpuTextureView> samplers = samplers(draw.draw());
        Map<String, GpuBufferSlice> uniforms = uniforms(draw.draw());
        // The empty clear colour leaves the target's contents in place, and try-with-resources
        // ends the pass after the single draw.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "MusicHud indexed draw",
                target.view(), OptionalInt.empty())) {
            pass.setPipeline(requirePipeline(draw.draw().pipeline()));
            pass.setVertexBuffer(0, mesh.vertices());
            // 16-bit indices, matching the short[] given to createMesh.
            pass.setIndexBuffer(mesh.indices(), VertexFormat.IndexType.SHORT);
            samplers.forEach(pass::bindSampler);
            uniforms.forEach(pass::setUniform);
            // Draws every index of the mesh once, with no base-vertex or first-index offset.
            pass.drawIndexed(0, 0, mesh.indexCount(), 1);
        }
    }

    @Override
    public void clear(SceneGpuTexture target, int argb) {
        assertOpen();
        requireTexture(target).clear(argb);
    }

    @Override
    public void release(SceneGpuTexture texture) {
        // Objects from other implementations are ignored here without error, unlike in the draw
        // methods.
        if (texture instanceof SceneGpuTextureImpl impl) {
            // Stats are subtracted only while the texture is still tracked, so a second release,
            // or a release after close, does not subtract its size twice.
            if (!closed && textures.remove(impl)) RenderStats.targetReleased(impl.byteSize());
            impl.close();
        }
    }

    @Override
    public void release(SceneMesh mesh) {
        // Unlike texture release, nothing is counted in RenderStats for meshes.
        if (mesh instanceof SceneGpuMeshImpl impl) { meshes.remove(impl); impl.close(); }
    }

    @Override
    public @Nullable MainColorSource mainColorSource() {
        assertOpen();
        var minecraft = Minecraft.getInstance();
        var target = minecraft.getMainRenderTarget();
        var view = target.getColorTextureView();
        // No colour view means the main target cannot be sampled, which the interface reports as
        // null.
        if (view == null) return null;
        var window = minecraft.getWindow();
        int guiScale = window.getGuiScale();
        return new MainColorSource(
                SceneTextureAdapters.wrap(view),
                target.width,
                target.height,
                guiScale
        );
    }

    private Map<String, GpuTextureView> samplers(SceneDraw draw) {
        // Clearing this shared map also drops any bindings left from the previous draw.
        samplerScratch.clear();
        for (SceneSamplerBinding binding : draw.samplers()) {
            // Filtering and addressing are set on the texture itself, so they persist for later
            // users of the same texture.
            sample(binding.sampling(), SceneTextureAdapters.texture(binding.texture()));
            samplerScratch.put(binding.name(), SceneTextureAdapters.view(binding.texture()));
        }
        return samplerScratch;
    }

    private static void sample(SceneSampling sampling, GpuTexture texture) {
        // Mipmap filtering is off, and coordinates are always clamped to the edge.
        texture.setTextureFilter(sampling == SceneSampling.NEAREST ? FilterMode.NEAREST : FilterMode.LINEAR, false);
        texture.setAddressMode(AddressMode.CLAMP_TO_EDGE);
    }

    private Map<String, GpuBufferSlice> uniforms(SceneDraw draw) {
        uniformScratch.clear();
        for (SceneUniformBinding binding : draw.uniforms()) {
            // A repeated name keeps only its last binding, but each binding still uploads a new
            // block.
            uniformScratch.put(binding.name(), uniformSlice(draw.pipeline(), binding.name(), binding.uniform()));
        }
        return uniformScratch;
    }

    private GpuBufferSlice uniformSlice(ScenePipeline pipeline, String name, SceneUniform uniform) {
        int size = uniform.getUBOSize();
        RenderStats.uniformUploaded(size);
        // The same uniform name in two pipelines, or with a different block size, gets its own
        // storage. For example, MHBlur in SCENE_BLUR_DOWNSAMPLE and in SCENE_BLUR_GAUSSIAN uses
        // two storages.
        UniformKey key = new UniformKey(pipeline.name(), name, size);
        var storage = uniformStorages.computeIfAbsent(key,
                ignored -> new DynamicUniformStorage<>("MusicHud GPU uniform " + name, size, 256));
        // Recorded so that endFrame advances this storage.
        writtenStorages.add(storage);
        // Each write takes a new block, so draws in the same frame keep distinct uniform values.
        return storage.writeUniform(new UniformAdapter(uniform));
    }

    private RenderPipeline createPipeline(ScenePipelineKey key) {
        // The switch covers every key, mapping it to a fragment shader and the sampler and uniform
        // names it declares; these names must match the bindings that draws pass in.
        return switch (key) {
            case SCENE_CAPTURE -> SceneNativePassRenderer.pipeline("scene_capture")
                    .withSampler("Sampler0")
                    .withUniform("MHCapture", UniformType.UNIFORM_BUFFER)
                    .build();
            case SCENE_COPY -> SceneNativePassRenderer.pipeline("scene_copy")
                    .withSampler("Sampler0")
                    .build();
            case SCENE_BACKGROUND_BAKE -> SceneNativePassRenderer.pipeline("scene_background_bake")
                    .withSampler("Sampler0")
                    .withUniform("MHBackgroundBake", UniformType.UNIFORM_BUFFER)
                    .build();
            case SCENE_BLUR_DOWNSAMPLE -> blurPipeline("scene_blur_downsample");
            case SCENE_BLUR_GAUSSIAN -> blurPipeline("scene_blur_gaussian");
            case SCENE_BLUR_UPSAMPLE -> blurPipeline("scene_blur_upsample");
            case SCENE_BLUR_COPY -> blurPipeline("scene_blur_copy");
            case SCENE_BLUR_CROP -> SceneNativePassRenderer.pipeline("scene_blur_crop")
                    .withSampler("Sampler0")
                    .withUniform("MHCrop", UniformType.UNIFORM_BUFFER)
                    .build();
            case SCENE_BLOOM_COMPOSITE -> SceneNativePassRenderer.pipeline("scene_bloom_composite")
                    .withSampler("Sampler0")
                    .withUniform("MHBloom", UniformType.UNIFORM_BUFFER)
                    .build();
            case SCENE_COVER_RESOLVE -> SceneNativePassRenderer.pipeline("scene_cover_resolve")
                    .withSampler("Sampler0")
                    .withUniform("MHCoverResolve", UniformType.UNIFORM_BUFFER)
                    .build();
            // The one mesh pipeline, meant for drawIndexed with vertices from updateMesh; the
            // other keys build fullscreen pipelines.
            case SCENE_COVER_WARP_PROCEDURAL -> SceneNativePassRenderer.meshPipeline("scene_cover_warp_procedural")
                    .withSampler("Sampler0")
                    .withUniform("MHWarp", UniformType.UNIFORM_BUFFER)
                    .build();
            case SCENE_COVER_LAYERS -> SceneNativePassRenderer.pipeline("scene_cover_layers")
                    .withSampler("Sampler0")
                    .withUniform("MHCover", UniformType.UNIFORM_BUFFER)
                    .build();
            case SCENE_COVER_OVERLAY -> SceneNativePassRenderer.pipeline("scene_cover_overlay")
                    .withSampler("Sampler0")
                    .withSampler("Sampler1")
                    .withUniform("MHOverlay", UniformType.UNIFORM_BUFFER)
                    .withUniform("MHBackgroundAdjust", UniformType.UNIFORM_BUFFER)
                    .build();
            case SCENE_COVER_BLEND -> SceneNativePassRenderer.pipeline("scene_cover_blend")
                    .withSampler("Sampler0")
                    .withSampler("Sampler1")
                    .withUniform("MHCoverBlend", UniformType.UNIFORM_BUFFER)
                    .build();
            case SCENE_ARTWORK_DOWNSAMPLE -> SceneNativePassRenderer.pipeline("scene_artwork_downsample")
                    .withSampler("Sampler0")
                    .withUniform("MHArtworkDownsample", UniformType.UNIFORM_BUFFER)
                    .build();
        };
    }

    /**
     * The four blur keys differ only in fragment shader and share the MHBlur uniform block.
     */
    private static RenderPipeline blurPipeline(String fragment) {
        return SceneNativePassRenderer.pipeline(fragment)
                .withSampler("Sampler0")
                .withUniform("MHBlur", UniformType.UNIFORM_BUFFER)
                .build();
    }

    /**
     * Only pipelines returned by this class's pipeline method pass.
     */
    private static RenderPipeline requirePipeline(ScenePipeline pipeline) {
        if (pipeline instanceof VanillaScenePipeline vanilla) return vanilla.renderPipeline();
        throw new IllegalArgumentException("Unsupported scene pipeline: " + pipeline.name());
    }

    private static SceneGpuTextureImpl requireTexture(SceneGpuTexture texture) {
        if (texture instanceof SceneGpuTextureImpl impl) return impl;
        throw new IllegalArgumentException("Unsupported scene texture");
    }

    private static SceneGpuMeshImpl requireMesh(SceneMesh mesh) {
        if (mesh instanceof SceneGpuMeshImpl impl) return impl;
        throw new IllegalArgumentException("Unsupported scene mesh");
    }

    /**
     * Every creation and drawing method checks both the thread and the closed flag.
     */
    private void assertOpen() {
        RenderSystem.assertOnRenderThread();
        if (closed) throw new IllegalStateException("Scene GPU context is closed");
    }

    @Override
    public void close() {
        RenderSystem.assertOnRenderThread();
        if (closed) return;
        closed = true;
        deferredBackdrops.clear();
        // Subtracts stats for each texture still tracked, balancing the targetCreated calls.
        for (SceneGpuTextureImpl texture : new ArrayList<>(textures)) {
            RenderStats.targetReleased(texture.byteSize());
            texture.close();
        }
        textures.clear();
        for (SceneGpuMeshImpl mesh : new ArrayList<>(meshes)) mesh.close();
        meshes.clear();
        for (DynamicUniformStorage<UniformAdapter> storage : uniformStorages.values()) storage.close();
        uniformStorages.clear();
        // Cleared with the storages, so nothing refers to a closed storage afterwards.
        writtenStorages.clear();
        pipelines.clear();
        // The renderer is closed after all the resources that were drawn with it.
        renderer.close();
        // Only the most recently created context may uninstall the global interop backend.
        if (generation == latestGeneration) {
            // Example: if context 1 is closed after context 2 was created, the backend installed
            // for context 2 stays in place.
            SceneInterop.install(null);
        }
    }

    @Override
    public void deferBackdrop(@Nullable Runnable work) {
        assertOpen();
        if (work != null) deferredBackdrops.add(work);
    }

    @Override
    public void runDeferredBackdrop() {
        // There is no open check here; after close the queue has been cleared, so this returns at
        // once.
        if (deferredBackdrops.isEmpty()) return;
        // Snapshot first so a composition that queues more work runs on the next call, not inline.
        List<Runnable> work = new ArrayList<>(deferredBackdrops);
        deferredBackdrops.clear();
        for (Runnable step : work) {
            try {
                step.run();
            } catch (RuntimeException failure) {
                MusicHud.getLogger(SceneGpuContextImpl.class).debug("While composing a deferred backdrop", failure);
            }
        }
    }

    @Override
    public void endFrame() {
        // Owner calls this once per frame after rendering; advances the uniform
        // storages written this frame.
        if (closed) return;
        // Storages that were not written since the last call are not advanced.
        for (DynamicUniformStorage<UniformAdapter> storage : writtenStorages) storage.endFrame();
        writtenStorages.clear();
    }

    @Override
    public PrecompileResult precompilePipelines() {
        assertOpen();
        // Returns before creating any pipeline, so a later retry starts from scratch.
        if (!shaderSourcesReady()) return PrecompileResult.NOT_READY;
        GpuDevice device = RenderSystem.getDevice();
        boolean allValid = true;
        for (ScenePipelineKey key : ScenePipelineKey.values()) {
            // Same keys draw() resolves, so warming the native cache here is what the
            // first live frame also hits.
            ScenePipeline pipeline = pipelines.computeIfAbsent(key,
                    missingKey -> new VanillaScenePipeline(missingKey.name(), createPipeline(missingKey)));
            if (pipeline instanceof VanillaScenePipeline vanilla) {
                // The &= keeps going after a failure, so every key is still compiled. One invalid
                // pipeline among all the keys yields FAILED.
                allValid &= device.precompilePipeline(vanilla.renderPipeline()).isValid();
            }
        }
        return allValid ? PrecompileResult.DONE : PrecompileResult.FAILED;
    }

    /**
     * True once the shared fullscreen vertex shader and the scene capture fragment
     * shader both resolve.
     */
    private static boolean shaderSourcesReady() {
        Minecraft minecraft = Minecraft.getInstance();
        // The Minecraft instance or its shader manager may not exist yet during early startup;
        // either case counts as not ready.
        ShaderManager shaders = minecraft == null
                ? null : minecraft.getShaderManager();
        if (shaders == null) return false;
        // Only these two shaders are checked before the whole batch is attempted.
        return shaders.getShader(id("core/fullscreen"),
                ShaderType.VERTEX) != null
                && shaders.getShader(id("core/scene_capture"),
                ShaderType.FRAGMENT) != null;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("music_hud", path);
    }

    /**
     * Created with the context and used by draw for fullscreen passes.
     */
    private final SceneNativePassRenderer renderer = new SceneNativePassRenderer();

    /**
     * Lets a SceneUniform fill the block that the storage hands out.
     */
    private record UniformAdapter(SceneUniform uniform) implements DynamicUniformStorage.DynamicUniform {
        @Override
        public void write(@NotNull ByteBuffer byteBuffer) {
            uniform.write(byteBuffer);
        }
    }

    /**
     * Record equality over all three fields gives the storage lookup its key semantics.
     */
    private record UniformKey(String pipeline, String name, int size) {
    }
}
