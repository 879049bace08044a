// Stand-in for the Flutter shared_preferences plugin's async API (not served): keeps the values in memory.
package io.flutter.plugins.sharedpreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public class SharedPreferencesAsyncApiRegistrar {
  public final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

  /** The stored keys, only those in allowList when it is given. */
  public Object getKeys(List<String> allowList, Continuation continuation) {
    List<String> keys = new ArrayList<>(values.keySet());
    if (allowList != null) {
      keys.retainAll(allowList);
    }
    return keys;
  }

  public Object setDouble(String key, double value, Object options, Continuation continuation) {
    values.put(key, value);
    return Unit.INSTANCE;
  }
}
