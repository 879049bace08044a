/*
 * Each method passes one BackEvent getter through unchanged, and a single shared instance serves
 * every caller.
 */
package unnamed;

import android.window.BackEvent;

/** Reads the values of a BackEvent (API 34 and later). */
public final class BackEventExtractor {
  public static final BackEventExtractor INSTANCE = new BackEventExtractor();

  public float getTouchX(BackEvent backEvent) {
    return backEvent.getTouchX();
  }

  public float getTouchY(BackEvent backEvent) {
    return backEvent.getTouchY();
  }

  /**
   * The gesture's progress as the platform reports it, from 0 to 1.
   */
  public float getProgress(BackEvent backEvent) {
    return backEvent.getProgress();
  }

  public int getSwipeEdge(BackEvent backEvent) {
    return backEvent.getSwipeEdge();
  }
}
