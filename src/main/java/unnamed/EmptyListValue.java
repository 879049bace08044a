package unnamed;

import java.util.List;

public final class EmptyListValue {
    public static final List INSTANCE = EmptyItems.INSTANCE;
}
