package indi.etern.musichud.client.ui.render.gpu;

import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;
import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;

/**
 * Backend-neutral GPU surface for the scene renderer. Targets and meshes it creates are handed
 * back through release(), and close() frees whatever is still held.
 */
public interface SceneGpuContext extends AutoCloseable {
    SceneGpuTexture createRenderTarget(String label, int width, int height, SceneTextureFormat format);

    /**
     * Creates a render target through the native allocator, for use with
     * {@link indi.etern.musichud.client.ui.render.interop.SceneInterop}.
     *
     * <p>{@link SceneTextureFormat#RGBA16F} is allocated as a half-float target when the
     * device supports it; otherwise the ordinary 8-bit path is used.
     */
    SceneGpuTexture createNativeRenderTarget(String label, int width, int height, SceneTextureFormat format);

    ScenePipeline pipeline(ScenePipelineKey key, SceneTextureFormat targetFormat);

    SceneMesh createMesh(String label, int vertexBytes, short[] indices);

    void updateMesh(SceneMesh mesh, ByteBuffer vertices);

    void draw(SceneDraw draw);

    void drawIndexed(SceneIndexedDraw draw);

    void clear(SceneGpuTexture target, int argb);

    /**
     * Maintenance hook the hosting render graph calls once per frame,
     * after drawing.
     */
    default void endFrame() {
    }

    /**
     * Outcome of {@link #precompilePipelines()}.
     */
    enum PrecompileResult {
        /** Every pipeline compiled and validated. */
        DONE,
        /** Shader sources are not registered yet; the batch was skipped and can be
         *  retried later. */
        NOT_READY,
        /** At least one pipeline failed validation even though the sources were present. */
        FAILED
    }

    /**
     * Warms the GPU's native pipeline cache for every distinct scene pipeline, so the
     * first live draw does not compile shaders on demand.
     */
    default PrecompileResult precompilePipelines() {
        // Backends with no native pipeline cache report DONE, so callers never retry them.
        return PrecompileResult.DONE;
    }

    /** Releases the target. */
    void release(SceneGpuTexture texture);

    void release(SceneMesh mesh);

    /**
     * The main colour target for compositor read-back, or
     * {@code null} when it cannot be sampled.
     */
    @Nullable
    MainColorSource mainColorSource();

    /**
     * Backend-frame payload for the main frame colour target.
     *
     * @param texture  target texture
     * @param width    target pixel width
     * @param height   target pixel height
     * @param guiScale GUI scale of the window
     */
    record MainColorSource(SceneTextureRef texture, int width, int height, int guiScale) {}

    /**
     * Queues backdrop composition work to be run later by {@link #runDeferredBackdrop()}.
     */
    default void deferBackdrop(@Nullable Runnable work) {
    }

    /** Runs the compositions queued by {@link #deferBackdrop}. */
    default void runDeferredBackdrop() {
    }

    /**
     * Narrowed to throw no checked exception, so try-with-resources needs no catch block.
     */
    @Override
    void close();
}
