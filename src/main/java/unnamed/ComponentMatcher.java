package unnamed;

/** Null-safe equality of two names or components. */
public final class ComponentMatcher {

    public static boolean matches(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
