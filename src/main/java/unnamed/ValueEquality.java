package unnamed;

/** Null-safe equality of two elements. */
public final class ValueEquality {
  public static boolean equal(Object a, Object b) {
    return a == b || (a != null && a.equals(b));
  }
}
