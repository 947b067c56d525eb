// Stand-in for arc3d's image proxy: holds the image whose reference it was given.
package icyllis.arc3d.engine;

public final class ImageProxy {
    private final Image image;

    private ImageProxy(Image image) {
        this.image = image;
    }

    public static ImageProxy wrap(Image image) {
        return new ImageProxy(image);
    }

    public Image getImage() {
        return image;
    }
}
