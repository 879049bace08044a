package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Holds the state of one suspended awaitResult call; invokeSuspend stores the resume value and
 * re-enters that call.
 */
public final class ResumeContinuation extends ContinuationBase {
    public Object result;
    public int label;

    public ResumeContinuation(PreferencesApi api, Continuation completion) {
        super(completion);
        this.api = api;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Set the high bit of label to indicate this is an invokeSuspend call
        this.label |= Integer.MIN_VALUE;
        return api.awaitResult(null, this);
    }

    public final PreferencesApi api;
}
