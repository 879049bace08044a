package unnamed;

import java.util.List;

public final class EmptyListSingleton {
    public static final List INSTANCE = EmptyItems.INSTANCE;
}
