/*
 * Resumes a suspended call on a TaskCallback. It records the incoming result, flags the label and
 * re-enters call with itself as the continuation.
 */
package unnamed;

public final class SuspendStateMachine extends ContinuationBase {
    public ResultHolder resultHolder;
    public Object result;
    public int label;
    public final TaskCallback owner;

    public SuspendStateMachine(TaskCallback owner, ContinuationBase continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this as a resumption, while the lower bits still hold the saved
        // state.
        label |= Integer.MIN_VALUE;
        return owner.call(null, this);
    }
}
