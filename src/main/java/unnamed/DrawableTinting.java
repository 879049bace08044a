package unnamed;

import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class DrawableTinting {
    /** Tints drawable with the color tint gives for state, or clears its tint when it has none. */
    public static void tint(Drawable drawable, TintSpec tint, int[] state) {
        if (tint.hasTint) {
            int color = tint.tint.getColorForState(state, tint.tint.getDefaultColor());
            drawable.setColorFilter(new PorterDuffColorFilter(color, TintManager.defaultMode));
        } else {
            drawable.clearColorFilter();
        }
    }
}
