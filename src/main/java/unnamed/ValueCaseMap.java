package unnamed;

/** The branch of readPreferences' switch for each value case ordinal (ValueCaseIndex). */
public final class ValueCaseMap {
  public static final int[] ordinals = {1, 2, 3, 4, 5, 6, 7, 8, 9};
}
