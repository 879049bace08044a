package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class StringHelpers {
    public static boolean contains(String text, String part) {
        return text.contains(part);
    }

    /** The index of the first c at or after start, or -1; mask marks the defaulted arguments and is not used. */
    public static int indexOf(String text, char c, int start, int mask) {
        return text.indexOf(c, start);
    }

    /** The parts between any of the delimiters, empty parts kept: "a..b" gives a, "", b. */
    public static List<String> split(String text, char[] delimiters) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            for (char delimiter : delimiters) {
                if (text.charAt(i) == delimiter) {
                    parts.add(text.substring(start, i));
                    start = i + 1;
                    break;
                }
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    /** The decimal number the text holds, or null when it holds none. */
    public static Long toLongOrNull(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
