package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.SparseArray;

/** Looks up tint color lists by resource id (cache) and tints in defaultMode. */
public final class TintManager {
    public static final PorterDuff.Mode defaultMode = PorterDuff.Mode.SRC_IN;
    public final Cache cache = new Cache();

    /** Color lists already read, by resource id. */
    public static final class Cache {
        private final SparseArray<ColorStateList> lists = new SparseArray<>();

        /** The color list resId names, or null when it names none. */
        public ColorStateList getTintList(Context context, int resId) {
            ColorStateList list = lists.get(resId);
            if (list == null) {
                try {
                    list = context.getColorStateList(resId);
                } catch (Resources.NotFoundException e) {
                    return null;
                }
                lists.put(resId, list);
            }
            return list;
        }
    }
}
