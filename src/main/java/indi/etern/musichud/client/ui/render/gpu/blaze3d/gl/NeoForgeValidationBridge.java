/*
 * Lets the GL rendering code work whether the device and textures are plain Blaze3D OpenGL objects
 * or NeoForge validation wrappers around them, reaching the wrappers through reflection by class
 * name. unwrap follows getRealTexture through up to four wrapper layers, and isGlDevice looks one
 * layer below a validation device. wrap builds a validation wrapper for a texture only when the
 * device is such a wrapper. Lookup failures in the unwrapping paths fall back to the input or to
 * false, whereas wrap turns an unusable wrapper into an exception.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/// Reflective access to NeoForge's blaze3d validation device and texture wrappers.
public final class NeoForgeValidationBridge {
    private static final String VALIDATION_DEVICE =
            "net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuDevice";
    private static final String VALIDATION_TEXTURE =
            "net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuTexture";

    private NeoForgeValidationBridge() {
    }

    /// Returns the exact backend texture, including a real texture hidden inside one or more
    /// NeoForge validation wrappers.
    public static GpuTexture unwrap(GpuTexture texture) {
        GpuTexture current = texture;
        // Stops at the first GlTexture, at a texture that is not a validation wrapper, or after
        // four steps, so a self-returning wrapper cannot loop forever; the result may still be a
        // non-GL texture.
        for (int depth = 0; depth < 4 && !(current instanceof GlTexture); depth++) {
            GpuTexture real = realTexture(current);
            if (real == null || real == current) break;
            current = real;
        }
        return current;
    }

    private static GpuTexture realTexture(GpuTexture texture) {
        try {
            // Loads the wrapper class through the texture's own class loader without initializing
            // it; if the class is absent, the exception is caught and the texture counts as
            // unwrapped.
            Class<?> type = Class.forName(VALIDATION_TEXTURE, false, texture.getClass().getClassLoader());
            if (!type.isInstance(texture)) return null;
            Object real = type.getMethod("getRealTexture").invoke(texture);
            // A null or non-texture result also counts as having no real texture.
            return real instanceof GpuTexture result ? result : null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    static boolean isGlDevice(GpuDevice device) {
        // Tests the device itself, then one validation layer below it; deeper nesting is not
        // followed.
        if (device instanceof GlDevice) return true;
        Object real = realDevice(device);
        return real instanceof GlDevice;
    }

    /// Wraps an already backend-compatible texture when, and only when, NeoForge validation is
    /// currently installed as the active device wrapper.
    static GpuTexture wrap(GpuDevice device, GpuTexture texture) {
        // Null means a bare GL device, whose texture is returned unchanged; any other device that
        // is not a validation wrapper around OpenGL makes resolve throw instead.
        Validation validation = Validation.resolve(device);
        return validation == null ? texture : validation.wrap(texture);
    }

    private static Object realDevice(GpuDevice device) {
        try {
            Class<?> type = Class.forName(VALIDATION_DEVICE, false, device.getClass().getClassLoader());
            if (!type.isInstance(device)) return null;
            // Returns whatever getRealDevice yields; isGlDevice then tests that object for
            // GlDevice.
            return type.getMethod("getRealDevice").invoke(device);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /// Reflected handles for the non-public texture wrapping of a NeoForge validation device.
    private record Validation(Object validationDevice, Method wrapMethod, Object validator, Method validateUsage) {
        /**
         * Runs afresh on every wrap call, with nothing cached. It needs the wrapper's private
         * validator field, a wrapGpuTexture method that takes that field's type, and the
         * validator's validateTextureUsage(int).
         */
        private static Validation resolve(GpuDevice device) {
            // A bare OpenGL device needs no wrapping; anything else must be NeoForge's validation
            // wrapper around an OpenGL device.
            if (device instanceof GlDevice) return null;
            try {
                Class<?> type = Class.forName(VALIDATION_DEVICE, false, device.getClass().getClassLoader());
                if (!type.isInstance(device) || !(type.getMethod("getRealDevice").invoke(device) instanceof GlDevice)) {
                    throw new UnsupportedOperationException("Scene native targets require the OpenGL backend");
                }
                Field validatorField = type.getDeclaredField("validator");
                Method wrap = type.getDeclaredMethod("wrapGpuTexture", GpuTexture.class, validatorField.getType());
                Method validateUsage = validatorField.getType().getDeclaredMethod(
                        "validateTextureUsage", int.class);
                // trySetAccessible returns false instead of throwing when module rules deny
                // access, so that case is turned into an explicit unsupported error here.
                if (!validatorField.trySetAccessible() || !wrap.trySetAccessible() ||
                        !validateUsage.trySetAccessible()) {
                    throw new UnsupportedOperationException("NeoForge validation texture bridge is inaccessible");
                }
                // Captures the validator the device holds at this moment; wrap uses that same
                // instance.
                return new Validation(device, wrap, validatorField.get(device), validateUsage);
            } catch (ReflectiveOperationException | LinkageError failure) {
                throw new UnsupportedOperationException("Unsupported scene GPU device wrapper", failure);
            }
        }

        private GpuTexture wrap(GpuTexture texture) {
            try {
                // The validator sees the usage flags before any wrapper is created, so a rejection
                // from it stops the wrap.
                validateUsage.invoke(validator, texture.usage());
                Object wrapped = wrapMethod.invoke(validationDevice, texture, validator);
                // A null result, a non-texture result, or the same object coming back means no
                // wrapper was made, and that is reported as an error.
                if (!(wrapped instanceof GpuTexture result) || result == texture) {
                    throw new IllegalStateException("NeoForge did not create a validation texture wrapper");
                }
                return result;
            } catch (InvocationTargetException failure) {
                // Unpacks the reflective invocation so runtime exceptions and errors thrown by
                // NeoForge reach the caller unchanged; only checked causes are wrapped.
                if (failure.getCause() instanceof RuntimeException runtime) throw runtime;
                if (failure.getCause() instanceof Error error) throw error;
                throw new IllegalStateException("NeoForge texture validation wrapper failed", failure.getCause());
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Cannot create NeoForge validation texture wrapper", failure);
            }
        }
    }
}
