package unnamed;

import android.content.Context;

public final class ActivityLauncher {

    /** Starts the strict-mode lock: locked_until becomes now + ms. */
    public static void lockOut(Context context, long ms) {
        context.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit()
                .putLong("locked_until", System.currentTimeMillis() + ms).apply();
    }

    /** Lets the shield pass for ms, so the Settings screen the app opens next is not covered. */
    public static void expectReturn(Context context, long ms) {
        context.getSharedPreferences("dralalio_shield", Context.MODE_PRIVATE).edit()
                .putLong("pass_until", System.currentTimeMillis() + ms).apply();
    }
}
