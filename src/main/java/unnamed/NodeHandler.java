package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

/** Handles one accessibility node; the navigator moves on from it. */
public interface NodeHandler {
  void onAccessibilityNode(AccessibilityNodeInfo node, NodeNavigator action);
}
