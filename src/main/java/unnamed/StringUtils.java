package unnamed;

import java.util.List;

public final class StringUtils {

    /** True for an empty string or one of whitespace only. */
    public static boolean isBlank(String text) {
        return text.trim().isEmpty();
    }

    /** Splits at every one of the delimiters; empty parts are kept. */
    public static List split(String text, char[] delimiters) {
        return StringHelpers.split(text, delimiters);
    }
}
