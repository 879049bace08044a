/*
 * Thin static wrappers over the platform WindowInsets.Builder. They create a builder that is
 * either empty or seeded from existing insets, and they set individual inset types on it. Each
 * setter changes the passed builder in place.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

public abstract class WindowInsetsBuilders {

    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newBuilder(final WindowInsets insets) {
        // Starts from the given insets' values, unlike newBuilder(), which starts from an empty
        // builder.
        return new WindowInsets.Builder(insets);
    }

    /**
     * Returns void, although the platform setter returns the builder, so calls cannot be chained
     * through these wrappers.
     */
    public static void setSystemWindowInsets(final WindowInsets.Builder builder, final Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setSystemGestureInsets(final WindowInsets.Builder builder, final Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setMandatorySystemGestureInsets(final WindowInsets.Builder builder, final Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setTappableElementInsets(final WindowInsets.Builder builder, final Insets insets) {
        builder.setTappableElementInsets(insets);
    }

}
