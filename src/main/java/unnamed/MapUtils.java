package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {

    /** Keeps the pairs' order; a later pair with the same key wins. */
    public static Map mapOf(CategoryRule[] pairs) {
        return toMap(pairs);
    }

    public static Map toMap(CategoryRule[] pairs) {
        Map map = new LinkedHashMap<>();
        for (CategoryRule pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
