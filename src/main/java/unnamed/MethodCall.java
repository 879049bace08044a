package unnamed;

import android.util.Log;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * A pair of values: a method call's name and arguments, or a found library's zip file and entry.
 * As the library lookup's logger it also writes its progress to the log.
 */
public class MethodCall {
    public Object first;
    public Object second;

    /** mask and marker are the default-argument flags of the callers; the values are kept as given. */
    public MethodCall(Object first, Object second, int mask, boolean marker) {
        this.first = first;
        this.second = second;
    }

    public MethodCall(int mask, boolean marker) {
        this(null, null, mask, marker);
    }

    /** The argument under key when the arguments are a JSON object or a map, else null. */
    public Object get(String key) {
        if (second instanceof JSONObject) {
            Object value = ((JSONObject) second).opt(key);
            return value == JSONObject.NULL ? null : value;
        }
        return second instanceof Map ? ((Map) second).get(key) : null;
    }

    public void log(String format, Object[] args) {
        Log.d("LibraryLoader", String.format(Locale.US, format, args));
    }
}
