// Stand-in for arc3d's colour spaces.
package icyllis.arc3d.core;

public enum ColorSpaces {
    SRGB
}
