package unnamed;

import org.json.JSONObject;

/** Turns plain values, lists and maps into what org.json holds. */
public final class JsonValues {

    /** What JSONObject.wrap makes of value (null becomes JSONObject.NULL); what it cannot wrap becomes its text. */
    public static Object wrap(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? value.toString() : wrapped;
    }
}
