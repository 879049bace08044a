package unnamed;

import android.content.res.ColorStateList;

/** A drawable tint: the color list used when hasTint is set. */
public final class TintSpec {
    public boolean hasTint;
    public ColorStateList tint;
}
