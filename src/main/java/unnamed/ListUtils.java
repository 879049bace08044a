package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ListUtils {
    /** A fixed-size list view of the items. */
    public static List listOf(String[] items) {
        return Arrays.asList(items);
    }

    /** A new list holding a copy of the items. */
    public static List toList(Object[] items) {
        return new ArrayList(Arrays.asList(items));
    }

    public static List of(Object first, Object second, Object third) {
        return Arrays.asList(first, second, third);
    }
}
