/*
 * A cancellation result for a continuation. It carries the given cause or, when none is given, a
 * CancellationException naming the continuation, and it adds a resumed flag that is reached
 * through a raw Unsafe field offset.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CancelledContinuation extends ExceptionalResult {

    /**
     * Computed once at class load. The lookup uses the field's exact name, so renaming that field
     * makes class initialization fail.
     */
    public static final long resumedOffset;

    static {
        try {
            resumedOffset = UnsafeAccess.INSTANCE.objectFieldOffset(CancelledContinuation.class.getDeclaredField("_resumed$volatile"));
        } catch (Throwable e) {
            // Rethrows whatever was caught unchanged. Using it with throw lets the compiler see
            // that the initializer never leaves resumedOffset unassigned.
            throw sneakyThrow(e);
        }
    }

    // Accessed through resumedOffset; the name is looked up reflectively
    private volatile int _resumed$volatile = 0;

    public CancelledContinuation(CoroutineOwner continuation,
                                 Throwable cause,
                                 boolean handled) {
        // The handled flag is passed to the base class unchanged.
        super(
            cause != null ? cause : new CancellationException("Continuation " + continuation + " was cancelled normally"),
            handled
        );
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
