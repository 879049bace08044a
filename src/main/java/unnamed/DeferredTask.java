package unnamed;

/** Work put off until process is called; it runs at most once. */
public final class DeferredTask {
    public final Runnable task;
    public boolean done;

    public DeferredTask(Runnable task) {
        this.task = task;
    }

    public static void process(DeferredTask deferred) {
        if (!deferred.done) {
            deferred.done = true;
            deferred.task.run();
        }
    }
}
