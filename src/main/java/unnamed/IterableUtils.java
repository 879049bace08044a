package unnamed;

import java.util.Collection;

/** Sizing helpers for new lists. */
public final class IterableUtils {
    /** A collection's size, else 10. */
    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
