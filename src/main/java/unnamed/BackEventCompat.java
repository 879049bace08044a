/*
 * Copies the touch position, progress and swipe edge out of a platform BackEvent into final
 * fields, read once through a shared extractor, so the values can be kept and printed without
 * holding on to the event itself.
 */
package unnamed;

import android.window.BackEvent;

public final class BackEventCompat {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;


    /**
     * A snapshot taken at construction, so later changes to the event are not reflected here.
     */
    public BackEventCompat(BackEvent backEvent) {
        BackEventExtractor extractor = BackEventExtractor.INSTANCE;
        this.touchX = extractor.getTouchX(backEvent);
        this.touchY = extractor.getTouchY(backEvent);
        this.progress = extractor.getProgress(backEvent);
        this.swipeEdge = extractor.getSwipeEdge(backEvent);
    }

    @Override
    public final String toString() {
        return "BackEventCompat{touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + "}";
    }
}
