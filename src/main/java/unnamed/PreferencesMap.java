/*
 * Wraps an insertion-ordered map of preference values with a frozen flag. putValue checks the flag
 * before each write, and asMap hands out a read-only view.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Preferences by key; a frozen map is not changed any more. */
public final class PreferencesMap {
  public final LinkedHashMap<PreferenceKey, Object> values;
  public final boolean frozen;

  public PreferencesMap(boolean frozen) {
    this(new LinkedHashMap<>(), frozen);
  }

  /**
   * values is kept, not copied, so the caller's map and this one change together.
   */
  public PreferencesMap(LinkedHashMap<PreferenceKey, Object> values, boolean frozen) {
    this.values = values;
    this.frozen = frozen;
  }

  public Map<PreferenceKey, Object> asMap() {
    return Collections.unmodifiableMap(values);
  }

  public void checkNotFrozen() {
    if (frozen) {
      throw new IllegalStateException("These preferences are frozen and can't be changed.");
    }
  }

  public void putValue(PreferenceKey key, Object value) {
    checkNotFrozen();
    values.put(key, value);
  }
}
