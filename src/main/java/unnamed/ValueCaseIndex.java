package unnamed;

/** Orders the value cases: 1..8 (boolean .. bytes) come first, 0 (not set) last. */
public final class ValueCaseIndex {
  public static int toOrdinal(int valueCase) {
    return valueCase == 0 ? 8 : valueCase - 1;
  }
}
