package unnamed;

import android.os.OutcomeReceiver;

/** Runs one get-credential request; its callback gets the credential or the error. */
public final class GetCredentialController {
    public final OutcomeReceiver<Object, Exception> callback;

    public GetCredentialController(OutcomeReceiver<Object, Exception> callback) {
        this.callback = callback;
    }

    public OutcomeReceiver<Object, Exception> getCallback() {
        return callback;
    }
}
