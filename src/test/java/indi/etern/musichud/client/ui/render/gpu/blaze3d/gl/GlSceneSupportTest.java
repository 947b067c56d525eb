/*
 * Covers three parts of a client booted with NeoForge's validation device: the half-float
 * colour-buffer probe in GlHalfFloatAllocator, NeoForgeValidationBridge's unwrap, wrap and
 * isGlDevice, and GlTextureSampling's choice of trilinear filtering for blits. All tests share the
 * device pair found in boot. forgetProbe clears the probe's static cache before each test, so
 * every test sees a fresh first call. Several tests leave a GL_INVALID_ENUM pending by enabling a
 * value that is no capability. If that error is still there after a call, the call did no GL work
 * that clears errors.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import static indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.NeoForgeValidationBridge.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL33C.*;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.*;
import com.mojang.blaze3d.textures.*;
import java.lang.reflect.*;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.blaze3d.validation.*;
import org.junit.jupiter.api.*;

/** The half-float probe, the validation bridge and texture sampling, with NeoForge's validation device on. */
class GlSceneSupportTest {
    /**
     * A GpuDevice that is neither the GL device nor a validation wrapper, and every method returns
     * null. It serves only as a device that the bridge and the allocator must refuse.
     */
    private static final GpuDevice OTHER = (GpuDevice) Proxy.newProxyInstance(GpuDevice.class.getClassLoader(),
            new Class<?>[] {GpuDevice.class}, (p, m, a) -> null);
    /**
     * validation is the device RenderSystem hands out once validation is on; gl is the real device
     * inside it, reached through getRealDevice.
     */
    private static GpuDevice validation, gl;
    /**
     * Counter that gives each texture registered by blit its own location (t0, t1 and so on)
     * across every test in the class.
     */
    private static int registered;

    @BeforeAll
    static void boot() {
        // Booting with true makes getDevice return a ValidationGpuDevice, which the cast below
        // relies on.
        Minecraft.boot(true);
        validation = RenderSystem.getDevice();
        gl = ((ValidationGpuDevice) validation).getRealDevice();
    }

    /** Forgets the cached answer. A probe clears GL errors first, so one still pending after a call shows none ran. */
    @BeforeEach
    void forgetProbe() throws ReflectiveOperationException {
        // The field is static, so it is set with a null receiver, and a null value means no answer
        // has been cached yet.
        Field cached = GlSupportProbe.class.getDeclaredField("halfFloatColorBuffer");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    void halfFloatProbeRunsOnceKeepingBindings() {
        var allocator = new GlHalfFloatAllocator(validation);
        // These are bindings the probe must leave in place. Separate draw and read framebuffers
        // show that each target is restored on its own.
        int texture = glGenTextures(), draw = glGenFramebuffers(), read = glGenFramebuffers();
        glBindTexture(GL_TEXTURE_2D, texture);
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, draw);
        glBindFramebuffer(GL_READ_FRAMEBUFFER, read);
        // Leaves an error pending. The probe clears GL errors first, so GL_NO_ERROR afterwards
        // proves this first call probed.
        glEnable(0xFFFF);
        assertTrue(allocator.supportsHalfFloat());
        assertEquals(GL_NO_ERROR, glGetError(), "the first call probes");
        assertEquals(texture, glGetInteger(GL_TEXTURE_BINDING_2D));
        assertEquals(draw, glGetInteger(GL_DRAW_FRAMEBUFFER_BINDING));
        assertEquals(read, glGetInteger(GL_READ_FRAMEBUFFER_BINDING));
        // Leaves the error pending again. A second call that reached GL would clear it, so finding
        // it still there proves the cached answer was used.
        glEnable(0xFFFF);
        assertTrue(allocator.supportsHalfFloat());
        assertEquals(GL_INVALID_ENUM, glGetError(), "later calls answer from the cache");
        // Unbinds the test's objects so later tests start from the default framebuffer and no
        // bound texture.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    @Test
    void nonGlDeviceGetsFalseUnprobedUncached() {
        // The non-GL device gets false without touching GL, as the pending error shows. The real
        // gl device then still gets true, which proves the false was not cached.
        glEnable(0xFFFF);
        assertFalse(new GlHalfFloatAllocator(OTHER).supportsHalfFloat());
        assertEquals(GL_INVALID_ENUM, glGetError());
        assertTrue(new GlHalfFloatAllocator(gl).supportsHalfFloat());
    }

    @Test
    void bridgeUnwrapsAndWrapsOnlyForValidation() {
        // A 1x1 RGBA8 texture made on the real device, so no validation wrapper surrounds it.
        GpuTexture real = gl.createTexture(() -> "real", 4, TextureFormat.RGBA8, 1, 1, 1, 1);
        // unwrap strips nested texture wrappers (two layers here) down to the real texture.
        assertSame(real, unwrap(new ValidationGpuTexture(new ValidationGpuTexture(real))));
        // isGlDevice sees through a single ValidationGpuDevice, but a wrapper around a wrapper
        // counts as not GL.
        assertFalse(isGlDevice(new ValidationGpuDevice(validation)), "only one device wrapper is seen through");
        // On the validation device, wrap puts a ValidationGpuTexture around the real texture. On
        // the real device it returns the texture itself.
        assertSame(real, assertInstanceOf(ValidationGpuTexture.class, wrap(validation, real)).getRealTexture());
        assertSame(real, wrap(gl, real));
        GpuTexture unknownUsage = gl.createTexture(() -> "bad", 16, TextureFormat.RGBA8, 1, 1, 1, 1);
        // On the validation path, wrap rejects a texture made with usage 16 by throwing
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> wrap(validation, unknownUsage));
        // A device that is not GL, whether bare or inside a validation wrapper, makes wrap throw
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> wrap(OTHER, real));
        assertThrows(UnsupportedOperationException.class, () -> wrap(new ValidationGpuDevice(OTHER), real));
    }

    private static DynamicTexture texture(int width, int height) {
        return new DynamicTexture(() -> "test", new NativeImage(width, height, true));
    }

    /** Registers a new texture and blits a region of it, in 128x128 texture units, to the destination. */
    private static DynamicTexture blit(int width, int height, int sourceW, int sourceH, int destW, int destH, float scale) {
        DynamicTexture texture = texture(width, height);
        // Each call gets a new location, so no registration replaces a texture from an earlier
        // test.
        var location = ResourceLocation.fromNamespaceAndPath("test", "t" + registered++);
        Minecraft.getInstance().getTextureManager().register(location, texture);
        // The source region is measured against a 128x128 whole, so 64 units covers half the
        // texture's width or height.
        GlTextureSampling.prepareBlit(location, sourceW, sourceH, 128, 128, destW, destH, scale);
        return texture;
    }

    /** Reads a parameter of the texture (level -1) or of a level after applying pending modes, as a draw would. */
    private static int read(AbstractTexture texture, int level, int name) {
        GlTexture gl = GlTexture.of(texture.getTexture());
        glBindTexture(GL_TEXTURE_2D, gl.glId());
        gl.flushModeChanges(GL_TEXTURE_2D);
        // Level -1 selects a parameter of the whole texture. Level 0 or higher queries that mip
        // level's own values, such as its width.
        int value = level < 0 ? glGetTexParameteri(GL_TEXTURE_2D, name) : glGetTexLevelParameteri(GL_TEXTURE_2D, level, name);
        glBindTexture(GL_TEXTURE_2D, 0);
        return value;
    }

    @Test
    void prepareBlitMakesMinifiedTextureTrilinear() {
        // 64 of 128 units of 200 texels: 100, exactly 1.25x 40 pixels at scale 2.
        DynamicTexture texture = blit(200, 100, 64, 32, 40, 40, 2f);
        assertEquals(GL_LINEAR_MIPMAP_LINEAR, read(texture, -1, GL_TEXTURE_MIN_FILTER));
        // 7 is the last level of a 200x100 chain, whose widths halve as 200, 100, 50, 25, 12, 6,
        // 3, 1.
        assertEquals(7, read(texture, -1, GL_TEXTURE_MAX_LEVEL));
        // Level 1 is half of 200 wide, and it exists only if mipmaps were generated.
        assertEquals(100, read(texture, 1, GL_TEXTURE_WIDTH), "mip chain generated");
    }

    @Test
    void prepareBlitThresholdAndEmptyDestination() {
        // An unregistered location has no texture, so textureOf returns null.
        assertNull(GlTextureSampling.textureOf(ResourceLocation.fromNamespaceAndPath("test", "missing")));
        // The whole of a 50x200 texture: 50 texels over 41 pixels is under 1.25x, but 200 over 160
        // is exactly 1.25x, so height alone turns on trilinear.
        DynamicTexture tall = blit(50, 200, 128, 128, 41, 160, 1f);
        assertEquals(GL_LINEAR_MIPMAP_LINEAR, read(tall, -1, GL_TEXTURE_MIN_FILTER), "height alone over 1.25x");
        // 100 texels for 81 pixels is under 1.25x, as a scale below 1 counts as 1.
        for (DynamicTexture texture : List.of(blit(200, 200, 64, 64, 81, 81, 0.5f),
                blit(8, 8, 128, 128, 0, 1, 1f), blit(8, 8, 128, 128, 1, -1, 1f))) {
            assertNotEquals(GL_LINEAR_MIPMAP_LINEAR, read(texture, -1, GL_TEXTURE_MIN_FILTER));
            // Every case left without mipmaps has max level 0, not GL's initial 1000.
            assertEquals(0, read(texture, -1, GL_TEXTURE_MAX_LEVEL));
        }
    }

    @Test
    void enableTrilinearRestoresBindingAndSkipsClosedPreparedAndFailed() {
        // prepared is made trilinear by the first call, so the loop's call must skip it. closed
        // has its GPU texture closed before any call.
        DynamicTexture prepared = texture(8, 8), closed = texture(8, 8);
        // No image: glGenerateMipmap fails.
        AbstractTexture failed = new AbstractTexture() {
            {
                // A fresh GL name with no image allocated, wrapped as a GlTexture through an empty
                // anonymous subclass, so generating mipmaps on it fails.
                texture = new GlTexture(4, "no image", TextureFormat.RGBA8, 8, 8, 1, 1, glGenTextures()) {
                };
            }
        };
        closed.getTexture().close();
        // An unrelated binding that must stay bound after every enableTrilinear call, whether the
        // call worked, failed or was skipped.
        int bound = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, bound);
        GlTextureSampling.enableTrilinear(prepared);
        // The failing attempt happens here, once. After that the texture counts as failed, and the
        // loop expects it to be skipped.
        GlTextureSampling.enableTrilinear(failed);
        assertEquals(bound, glGetInteger(GL_TEXTURE_BINDING_2D));
        for (AbstractTexture texture : List.of(prepared, closed, failed)) {
            // Skipped: GL is left alone, so the pending error stays.
            glEnable(0xFFFF);
            GlTextureSampling.enableTrilinear(texture);
            assertEquals(GL_INVALID_ENUM, glGetError());
            assertEquals(bound, glGetInteger(GL_TEXTURE_BINDING_2D));
        }
        assertEquals(1000, read(failed, -1, GL_TEXTURE_MAX_LEVEL), "GL's initial max level put back");
    }
}
