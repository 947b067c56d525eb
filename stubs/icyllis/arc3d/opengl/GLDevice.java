// Stand-in for arc3d's OpenGL device.
package icyllis.arc3d.opengl;

/**
 * Empty here, unlike arc3d's device, which holds the GL capabilities and resource caches.
 */
public final class GLDevice {
}
