package unnamed;

import java.util.Collections;
import java.util.Set;

/** The empty string set, the default of an absent stored set. */
public final class EmptySetValue {
    public static final Set<String> INSTANCE = Collections.emptySet();
}
