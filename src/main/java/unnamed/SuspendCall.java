/*
 * Resumes a suspended execute call on a PendingOperation. It stores the result, flags the label
 * and calls execute again with itself, so the operation continues from its saved state.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class SuspendCall extends ContinuationBase {
    public Object result;
    public int label;
    public final PendingOperation owner;

    public SuspendCall(PendingOperation operation, Continuation continuation) {
        super(continuation);
        this.owner = operation;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption, and the lower bits keep the state index.
        label |= Integer.MIN_VALUE;
        return owner.execute(null, this);
    }
}
