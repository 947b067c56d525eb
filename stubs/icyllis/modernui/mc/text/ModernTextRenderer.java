// Stand-in for Modern UI's text renderer: the two switches that steer how 2D text is baked.
package icyllis.modernui.mc.text;

public final class ModernTextRenderer {
    public static boolean sComputeDeviceFontSize = true;
    public static boolean sAllowSDFTextIn2D = true;

    private ModernTextRenderer() {
    }
}
