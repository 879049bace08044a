package unnamed;

/** Receives the process lifecycle events. */
public interface LifecycleEventSink {
    void dispatch(LifecycleEvent event);
}
