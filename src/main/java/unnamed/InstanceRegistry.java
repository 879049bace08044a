package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's store of the instances it shares with the Dart side, each under an identifier. An
 * instance is held strongly until Dart lets it go (removeStrongReference), and weakly after that;
 * once it is collected, TaskRunner kind 0 forgets its identifier and tells Dart through
 * finalizationListener's api.
 */
public final class InstanceRegistry {
    /** identifier -> TrackedReference */
    public final HashMap weakInstances = new HashMap();
    /** identifier -> instance */
    public final HashMap strongInstances = new HashMap();
    /** TrackedReference -> identifier */
    public final HashMap referenceIds = new HashMap();
    public final ReferenceQueue referenceQueue = new ReferenceQueue();
    public final TaskCallback finalizationListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable releaseTask = new TaskRunner(0, this);
    public long releaseInterval = 3000;
    public boolean stopped;

    public InstanceRegistry(TaskCallback finalizationListener) {
        this.finalizationListener = finalizationListener;
        handler.postDelayed(releaseTask, releaseInterval);
    }

    public boolean containsInstance(Object instance) {
        return identifierOf(instance) != null;
    }

    /** The identifier instance is held under, or null. */
    public Long identifierOf(Object instance) {
        for (Object entry : weakInstances.entrySet()) {
            if (((TrackedReference) ((Map.Entry) entry).getValue()).get() == instance) {
                return (Long) ((Map.Entry) entry).getKey();
            }
        }
        return null;
    }

    /** The instance held under identifier, or null once it is gone. */
    public Object getInstance(long identifier) {
        TrackedReference reference = (TrackedReference) weakInstances.get(identifier);
        return reference == null ? null : reference.get();
    }

    /** Holds instance, made for the Dart side, under the identifier Dart chose. */
    public void newInstance(Long identifier, Object instance) {
        TrackedReference reference = new TrackedReference(instance, referenceQueue);
        referenceIds.put(reference, identifier);
        weakInstances.put(identifier, reference);
        strongInstances.put(identifier, instance);
    }

    /** Drops the strong hold on identifier's instance; done gets that instance, or null. */
    public void removeStrongReference(Long identifier, Callback done) {
        done.complete(strongInstances.remove(identifier));
    }
}
