package unnamed;

import android.content.Context;
import android.content.Intent;

import com.dralalio.engine.FilterVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionUtils {

    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }

    /** Keeps the first occurrence of each element, in order. */
    public static Set setOf(Object[] elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }

    public static List toList(Collection elements) {
        return new ArrayList<>(elements);
    }

    public static Set toSet(Collection elements) {
        return new LinkedHashSet<>(elements);
    }

    /** prefix and postfix may be null (none); the last two are the callers' default-argument slots. */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Object transform, int mask) {
        StringBuilder text = new StringBuilder(prefix == null ? "" : prefix);
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) {
                text.append(separator);
            }
            text.append(item);
        }
        return text.append(postfix == null ? "" : postfix).toString();
    }

    public static void startVpn(Context context) {
        context.startService(new Intent(context, FilterVpnService.class));
    }
}
