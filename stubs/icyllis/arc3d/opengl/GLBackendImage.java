// Stand-in for arc3d's handle to a GL texture made outside arc3d.
package icyllis.arc3d.opengl;

public record GLBackendImage(int handle, GLImageDesc desc, GLTextureMutableState state) {
}
