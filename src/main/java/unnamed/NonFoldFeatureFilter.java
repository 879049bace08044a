/*
 * Provides one shared single-argument function that returns true for sidecar display features to
 * be ignored. Only type 1 features whose rectangle has non-zero width and height are kept.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class NonFoldFeatureFilter extends ArityFunction implements UnaryFunction {
    /**
     * Shared instance built with arity 1, matching the single argument that invoke takes.
     */
    public static final NonFoldFeatureFilter INSTANCE = new NonFoldFeatureFilter(1);

    public final Boolean isIgnoredFeature(SidecarDisplayFeature sidecarDisplayFeature) {
        // For example, a type 1 feature 0 by 2000 pixels returns true, as does any other type,
        // while a type 1 feature 10 by 2000 returns false.
        return !(sidecarDisplayFeature.getType() == 1 && sidecarDisplayFeature.getRect().width() != 0 && sidecarDisplayFeature.getRect().height() != 0);
    }

    @Override
    public final Object invoke(Object obj) {
        // Any argument that is not a SidecarDisplayFeature fails here with ClassCastException.
        return isIgnoredFeature((SidecarDisplayFeature) obj);
    }

    public NonFoldFeatureFilter(int arity) {
        super(arity);
    }
}
