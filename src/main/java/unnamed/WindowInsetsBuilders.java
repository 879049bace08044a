package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

/**
 * Static wrappers over WindowInsets.Builder; each setter changes the passed builder in place and
 * returns nothing.
 */
public abstract class WindowInsetsBuilders {

    public static WindowInsets.Builder builder1() {
        WindowInsets.Builder builder = new WindowInsets.Builder();
        return builder;
    }

    public static WindowInsets.Builder builder2(final WindowInsets insets) {
        // Starts from the given insets' values, unlike builder1, which starts from an empty
        // builder.
        WindowInsets.Builder builderCopy = new WindowInsets.Builder(insets);
        return builderCopy;
    }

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
