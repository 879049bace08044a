package unnamed;

import java.lang.ref.WeakReference;

/** What a font load was asked for: the helper, the weight and style, and the view it is for. */
public final class TypefaceLoadCallback {
    public final TextStyleHelper helper;
    public final int weight;
    public final int style;
    public final WeakReference view;

    public TypefaceLoadCallback(TextStyleHelper helper, int weight, int style, WeakReference view) {
        this.helper = helper;
        this.weight = weight;
        this.style = style;
        this.view = view;
    }
}
