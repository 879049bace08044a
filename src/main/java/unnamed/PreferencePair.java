package unnamed;

/** A key and its value, given to a new preferences map; readPreferences starts from none. */
public final class PreferencePair {
}
