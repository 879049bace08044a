/*
 * Builds an IllegalArgumentException message as prefix, then value, then suffix, and throws it.
 */
package unnamed;

public final class ArgumentChecks {
    public static void fail(String prefix, int value, String suffix) {
        throw new IllegalArgumentException(prefix + value + suffix);
    }
}
