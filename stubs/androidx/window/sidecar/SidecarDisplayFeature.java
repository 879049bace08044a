// Stand-in for androidx.window's sidecar display feature (not served): a rectangle and a type.
package androidx.window.sidecar;

import android.graphics.Rect;

public final class SidecarDisplayFeature {
  private Rect rect = new Rect();
  private int type;

  public Rect getRect() {
    return rect;
  }

  public int getType() {
    return type;
  }
}
