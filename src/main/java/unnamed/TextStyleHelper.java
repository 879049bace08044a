/*
 * Turns text appearance attributes into a typeface and style for a compat text view, and tints its
 * compound drawables. loadFontFromAttributes fills typeface, style, fontWeight and fontFallback
 * from a wrapped TypedArray. It prefers a font resource, then that attribute's family name string,
 * then a generic family index. The six tint fields feed applyCompoundDrawablesTints, which applies
 * the side tints to the absolute drawables and the start and end tints to the relative ones, using
 * the view's current drawable state.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.lang.ref.WeakReference;

public final class TextStyleHelper {
    public final TextSizeHelper helperImpl;
    public Typeface typeface;
    public boolean fontFallback;
    /**
     * Typeface style flags, starting at 0 and read from attributes.
     */
    public int style;
    /**
     * Explicit font weight, or -1 when none is set.
     */
    public int fontWeight;
    public TintSpec tintLeft;
    public TintSpec tintRight;
    public TintSpec tintBottom;
    public TintSpec tintTop;
    public TintSpec tintStart;
    public TintSpec tintEnd;
    public final CompatTextView view;

    public TextStyleHelper(CompatTextView textView) {
        // Normal style and no weight are the starting values, so attributes without these entries
        // keep them.
        this.style = 0;
        this.fontWeight = -1;
        this.view = textView;
        this.helperImpl = new TextSizeHelper(textView);
    }

    /**
     * Reads the tint list under the manager's lock and wraps it with hasTint set, returning null
     * when the cache has none for resId.
     */
    public static TintSpec getTintList(Context context, TintManager tintManager, int resId) {
        ColorStateList colorStateList;
        synchronized (tintManager) {
            colorStateList = tintManager.cache.getTintList(context, resId);
        }
        if (colorStateList != null) {
            TintSpec tint = new TintSpec();
            tint.hasTint = true;
            tint.tint = colorStateList;
            return tint;
        }
        return null;
    }

    /**
     * Does nothing when either the drawable or the tint is null, so unset sides keep their current
     * look.
     */
    public final void applyTint(Drawable drawable, TintSpec tint) {
        if (drawable != null && tint != null) {
            int[] drawableState = this.view.getDrawableState();
            DrawableTinting.tint(drawable, tint, drawableState);
        }
    }

    public final void applyCompoundDrawablesTints() {
        TintSpec tint = this.tintLeft;
        // The absolute array is fetched only when some side tint exists, and indexes 0 to 3 are
        // left, top, right and bottom.
        if (tint != null || this.tintTop != null || this.tintRight != null || this.tintBottom != null) {
            Drawable[] compoundDrawables = this.view.getCompoundDrawables();
            applyTint(compoundDrawables[0], tint);
            applyTint(compoundDrawables[1], this.tintTop);
            applyTint(compoundDrawables[2], this.tintRight);
            applyTint(compoundDrawables[3], this.tintBottom);
        }
        if (this.tintStart != null || this.tintEnd != null) {
            // Relative drawables are ordered start, top, end, bottom, so only indexes 0 and 2 are
            // tinted here.
            Drawable[] compoundDrawablesRelative = this.view.getCompoundDrawablesRelative();
            applyTint(compoundDrawablesRelative[0], this.tintStart);
            applyTint(compoundDrawablesRelative[2], this.tintEnd);
        }
    }

    public final void loadFontFromAttributes(Context context, Wrapper attributes) {
        TypedArray typedArray = (TypedArray) attributes.wrapped;
        // Index 2 holds the style, and the current style is kept when it is absent.
        this.style = typedArray.getInt(2, this.style);
        int sdkInt = Build.VERSION.SDK_INT;
        // On P and later the condition also stores index 11 in fontWeight. For example, style 3
        // with weight 700 becomes style 2, leaving boldness to the weight.
        if (sdkInt >= Build.VERSION_CODES.P && (this.fontWeight = typedArray.getInt(11, -1)) != -1) {
            // Keep only the italic bit when an explicit weight is set.
            this.style &= Typeface.ITALIC;
        }
        Typeface loaded;
        // Index 12 is preferred over 10 when both are present, and either one clears typeface
        // before loading.
        if (typedArray.hasValue(10) || typedArray.hasValue(12)) {
            this.typeface = null;
            int fontAttr = typedArray.hasValue(12) ? 12 : 10;
            int weight = this.fontWeight;
            int styleValue = this.style;
            // Restricted contexts skip resource loading and go straight to the family-name
            // fallback below.
            if (!context.isRestricted()) {
                WeakReference weakReference = new WeakReference(this.view);
                // The callback captures the current weight and style and holds the view only
                // weakly, so it does not keep the view alive.
                TypefaceLoadCallback callback = new TypefaceLoadCallback(this, weight, styleValue, weakReference);
                // Unsupported or missing font resources are swallowed, which leaves typeface null
                // for the string fallback.
                try {
                    // A null result leaves typeface unset and fontFallback true, so the name
                    // fallback below runs.
                    loaded = attributes.getFont(fontAttr, this.style, callback);
                    if (loaded != null) {
                        if (sdkInt >= Build.VERSION_CODES.P && this.fontWeight != -1) {
                            // Resets the style to NORMAL and then reapplies the explicit weight
                            // and italic bit, so weight 300 without italic gives a light upright
                            // face.
                            loaded = Typeface.create(Typeface.create(loaded, Typeface.NORMAL), this.fontWeight, (this.style & Typeface.ITALIC) != 0);
                        }
                        this.typeface = loaded;
                    }
                    this.fontFallback = this.typeface == null;
                } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                }
            }
            // Treats the attribute as a family name instead, and a null string leaves typeface
            // null.
            if (this.typeface == null) {
                String string = typedArray.getString(fontAttr);
                if (string != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && this.fontWeight != -1) {
                        loaded = Typeface.create(Typeface.create(string, Typeface.NORMAL), this.fontWeight, (this.style & Typeface.ITALIC) != 0);
                    } else {
                        loaded = Typeface.create(string, this.style);
                    }
                    this.typeface = loaded;
                }
            }
        } else if (typedArray.hasValue(1)) {
            // Index 1 picks a generic family, with 1 for sans serif, 2 for serif and 3 for
            // monospace, and any other value leaves typeface unchanged.
            this.fontFallback = false;
            int family = typedArray.getInt(1, 1);
            if (family == 1) {
                this.typeface = Typeface.SANS_SERIF;
            } else if (family == 2) {
                this.typeface = Typeface.SERIF;
            } else if (family == 3) {
                this.typeface = Typeface.MONOSPACE;
            }
        }
    }
}
