package unnamed;

import java.util.List;

public final class SingletonLists {
    public static List of(Object item) {
        return CollectionUtils.listOf(item);
    }
}
