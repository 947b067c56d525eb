// Stand-in for NeoForge's validating device wrapper: delegates to the real device, checks texture
// usage, and wraps the textures it creates.
package net.neoforged.neoforge.client.blaze3d.validation;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class ValidationGpuDevice implements GpuDevice {
    private final GpuDevice realDevice;
    private final Validator validator = new Validator();

    public ValidationGpuDevice(GpuDevice realDevice) {
        this.realDevice = realDevice;
    }

    public GpuDevice getRealDevice() {
        return realDevice;
    }

    private GpuTexture wrapGpuTexture(GpuTexture texture, Validator validator) {
        return new ValidationGpuTexture(texture);
    }

    @Override
    public GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        validator.validateTextureUsage(usage);
        return wrapGpuTexture(realDevice.createTexture(label, usage, format, width, height, depthOrLayers, mipLevels), validator);
    }

    @Override
    public CommandEncoder createCommandEncoder() {
        return realDevice.createCommandEncoder();
    }

    @Override
    public GpuTextureView createTextureView(GpuTexture texture) {
        return realDevice.createTextureView(texture);
    }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return realDevice.createBuffer(label, usage, size);
    }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return realDevice.createBuffer(label, usage, data);
    }

    @Override
    public int getMaxTextureSize() {
        return realDevice.getMaxTextureSize();
    }

    @Override
    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
        return realDevice.precompilePipeline(pipeline);
    }

    static final class Validator {
        /** Only the known usage bits (copy destination and source, binding, attachment) may be set. */
        void validateTextureUsage(int usage) {
            if ((usage & ~15) != 0) throw new IllegalArgumentException("Unknown texture usage bits: " + usage);
        }
    }
}
