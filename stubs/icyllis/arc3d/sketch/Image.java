// Stand-in for arc3d's drawable image: reference counted.
package icyllis.arc3d.sketch;

import icyllis.arc3d.core.RefCnt;

public abstract class Image extends RefCnt {
}
