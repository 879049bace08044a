package unnamed;

import android.util.Log;

/** The log for errors that have no caller to go to. */
public final class MessageFormatter {
    public static void report(Throwable error) {
        Log.e("Dralalio", String.valueOf(error.getMessage()), error);
    }
}
