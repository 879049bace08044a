/*
 * Joins any iterable into text, and starts the VPN filtering service.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.dralalio.engine.FilterVpnService;

public final class CollectionUtils {

    /** prefix and postfix may be null (none); the last two are the callers' default-argument slots. */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Object transform, int mask) {
        StringBuilder text = new StringBuilder(prefix == null ? "" : prefix);
        int count = 0;
        for (Object item : items) {
            // The separator goes before every item but the first, so items a and b with ", " give
            // "a, b"; an empty iterable gives only prefix and postfix.
            if (count++ > 0) {
                text.append(separator);
            }
            text.append(item);
        }
        return text.append(postfix == null ? "" : postfix).toString();
    }

    public static void startVpn(Context context) {
        // Starts FilterVpnService through an explicit intent from the given context.
        context.startService(new Intent(context, FilterVpnService.class));
    }
}
