package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {

    /** True for an empty string or one of whitespace only. */
    public static boolean isBlank(String text) {
        return text.trim().isEmpty();
    }

    public static CharSequence trim(String text) {
        return text.trim();
    }

    /** Splits at every one of the delimiters; empty parts are kept. */
    public static List split(String text, char[] delimiters) {
        List parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (new String(delimiters).indexOf(text.charAt(i)) >= 0) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }
}
