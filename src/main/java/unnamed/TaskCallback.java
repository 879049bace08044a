package unnamed;

/**
 * A registry's finalization listener: payload is the api (a PigeonApi) that collected instances
 * are reported through. call is its suspending entry; a frame that resumes it ends it with the
 * value it was resumed with.
 */
public final class TaskCallback {
    public final Object payload;

    public TaskCallback(Object payload) {
        this.payload = payload;
    }

    public Object call(Object request, SuspendStateMachine frame) {
        return frame == null ? null : frame.result;
    }
}
