/*
 * Holds the suspended state of a getKeys call on the shared-preferences registrar. When resumed,
 * it stores the incoming result, flags the label and calls getKeys again with itself, so the call
 * continues from its saved state.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;

public final class GetKeysContinuation extends ContinuationBase {
    public StateHolder stateHolder;
    public Object result;
    public int label;
    public final SharedPreferencesAsyncApiRegistrar registrar;

    public GetKeysContinuation(SharedPreferencesAsyncApiRegistrar sharedPreferencesAsyncApiRegistrar, Continuation continuation) {
        super(continuation);
        this.registrar = sharedPreferencesAsyncApiRegistrar;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this continuation as resuming, while the lower bits keep the
        // saved state index.
        label |= Integer.MIN_VALUE;
        return registrar.getKeys(null, this);
    }
}
