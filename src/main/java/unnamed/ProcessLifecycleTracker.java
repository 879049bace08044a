package unnamed;

/**
 * Counts the started and resumed activities of the process; TaskRunner kind 11 sends the process
 * ON_PAUSE and ON_STOP to registry once the counts drop to zero.
 */
public final class ProcessLifecycleTracker {
    public final LifecycleEventSink registry;
    public int startedCount;
    public int resumedCount;
    public boolean pauseSent;
    public boolean stopSent;

    public ProcessLifecycleTracker(LifecycleEventSink registry) {
        this.registry = registry;
    }
}
