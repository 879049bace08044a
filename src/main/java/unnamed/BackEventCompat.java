package unnamed;

import android.window.BackEvent;

/**
 * Immutable snapshot of a BackEvent; the four values are read once at construction and never
 * change afterwards.
 */
public final class BackEventCompat {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;


    public BackEventCompat(BackEvent backEvent) {
        // All reads go through the shared extractor rather than the BackEvent itself.
        BackEventExtractor extractor = BackEventExtractor.INSTANCE;
        float touchX = extractor.getTouchX(backEvent);
        float touchY = extractor.getTouchY(backEvent);
        float progress = extractor.getProgress(backEvent);
        int swipeEdge = extractor.getSwipeEdge(backEvent);
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
    }

    @Override
    public final String toString() {
        return "BackEventCompat{touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + "}";
    }
}
