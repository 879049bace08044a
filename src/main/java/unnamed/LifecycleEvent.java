package unnamed;

/** The process lifecycle events that ProcessLifecycleTracker sends. */
public enum LifecycleEvent {
    ON_PAUSE,
    ON_STOP
}
