package unnamed;

import android.os.OutcomeReceiver;

/** Runs one create-credential request; its callback gets the credential or the error. */
public final class CreateCredentialController {
    public final OutcomeReceiver<Object, Exception> callback;

    public CreateCredentialController(OutcomeReceiver<Object, Exception> callback) {
        this.callback = callback;
    }

    public OutcomeReceiver<Object, Exception> getCallback() {
        return callback;
    }
}
