package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;

/**
 * Holds the state of one suspended setDouble call, so that call can be re-entered and resume where
 * it stopped.
 */
public final class SetDoubleContinuation extends ContinuationBase {
    public Object result;
    public int label;

    public SetDoubleContinuation(SharedPreferencesAsyncApiRegistrar registrar, Continuation completionContinuation) {
        // ContinuationImpl's super constructor takes the completion continuation
        super(completionContinuation);
        this.registrar = registrar;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Set the high bit of label to indicate this is an invokeSuspend call
        this.label |= Integer.MIN_VALUE;
        // Re-enter the suspending method with this continuation
        return registrar.setDouble(null, 0.0d, null, this);
    }

    /**
     * Object whose setDouble is re-entered each time invokeSuspend runs.
     */
    public final SharedPreferencesAsyncApiRegistrar registrar;
}
