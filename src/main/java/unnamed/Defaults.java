package unnamed;

import java.util.Set;

public final class Defaults {
    public static final Set<String> EMPTY_SET = EmptySetValue.INSTANCE;
}
