package unnamed;

/** The text-size side of a CompatTextView's style helper. */
public final class TextSizeHelper {
    public final CompatTextView view;

    public TextSizeHelper(CompatTextView view) {
        this.view = view;
    }
}
