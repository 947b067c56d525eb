// Stand-in for arc3d's GL image description.
package icyllis.arc3d.opengl;

public record GLImageDesc(int target, int format, int imageType, int colorType, int width, int height,
                          int depth, int arraySize, int mipLevelCount, int sampleCount, int flags) {
}
