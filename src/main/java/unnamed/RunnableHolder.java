package unnamed;

/** A runnable waiting to run once (TaskRunner kind 2 runs and clears it). */
public final class RunnableHolder {
    public Runnable pending;
}
