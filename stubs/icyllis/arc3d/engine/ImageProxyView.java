// Stand-in for arc3d's view of an image proxy.
package icyllis.arc3d.engine;

public record ImageProxyView(ImageProxy getProxy) {
}
