/*
 * Registers a BackCallback at default priority, so a back gesture sends the shield home.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

/** Back dispatcher calls from API 33. */
public final class BackCompat {
    public static void register(OnBackInvokedDispatcher dispatcher, BackCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
