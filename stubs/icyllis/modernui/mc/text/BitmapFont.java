// Stand-in for Modern UI's bitmap font: a font whose glyphs replace ordinary ones and sit on its own texture.
package icyllis.modernui.mc.text;

import icyllis.modernui.graphics.text.Font;

public class BitmapFont implements Font {
}
