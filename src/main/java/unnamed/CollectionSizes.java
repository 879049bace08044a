package unnamed;

import java.util.Collection;

public final class CollectionSizes {
    /** The capacity a list made from the given items needs. */
    public static int capacityFor(Collection items) {
        return items.size();
    }
}
