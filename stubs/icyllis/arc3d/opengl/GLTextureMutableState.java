// Stand-in for arc3d's per-texture sampler state.
package icyllis.arc3d.opengl;

public final class GLTextureMutableState {
}
