/*
 * Logs a failed removeStrongReference answer from the Dart side, naming the identifier; a success
 * is ignored.
 */
package unnamed;

import android.util.Log;

import kotlin.Result;

/** Told whether the Dart side dropped identifier's instance; a failure is logged. */
public final class RemovalCallback implements ReferenceCallback {
    public final long identifier;

    public RemovalCallback(long identifier) {
        this.identifier = identifier;
    }

    @Override
    public void complete(Object result) {
        // The boxed Result's value is a Result.Failure only on error; any other value means
        // success.
        Object value = ((Result) result).value;
        if (value instanceof Result.Failure) {
            Log.e("PigeonInstanceManager", "Failed to remove Dart strong reference with identifier: "
                    + identifier, ((Result.Failure) value).exception);
        }
    }
}
