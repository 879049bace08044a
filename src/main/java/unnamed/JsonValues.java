package unnamed;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Turns plain values, lists and maps into what org.json holds. */
public final class JsonValues {

    /** null becomes JSONObject.NULL; lists and arrays become JSONArray, maps JSONObject. */
    public static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONArray || value instanceof JSONObject || value == JSONObject.NULL
                || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection) value) {
                array.put(wrap(item));
            }
            return array;
        }
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) {
                array.put(wrap(item));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry entry : (Iterable<Map.Entry>) ((Map) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                } catch (Exception e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return object;
        }
        return value.toString();
    }
}
