package unnamed;

import java.io.Closeable;
import java.io.IOException;

/** Closing after a failure. */
public final class CloseUtils {
    /** Closes c; a close failure after cause is added to cause as suppressed rather than thrown. */
    public static void closeFinally(Closeable c, Throwable cause) throws IOException {
        if (c == null) return;
        if (cause == null) {
            c.close();
            return;
        }
        try {
            c.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
