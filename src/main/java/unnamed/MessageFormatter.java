package unnamed;

import android.util.Log;

/** String joins for messages, and the log for errors that have no caller to go to. */
public final class MessageFormatter {
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatInt(String a, int i) {
        return a + i;
    }

    public static void report(Throwable error) {
        Log.e("Dralalio", String.valueOf(error.getMessage()), error);
    }
}
