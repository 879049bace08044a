package unnamed;

import java.util.List;

public final class ListConversions {
    /** A copy of the list. */
    public static List toList(List items) {
        return CollectionUtils.toList(items);
    }
}
