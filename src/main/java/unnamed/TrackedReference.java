package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** Weak hold on a registry instance; queued on the registry's queue once the instance is collected. */
public final class TrackedReference extends WeakReference {
    public TrackedReference(Object instance, ReferenceQueue queue) {
        super(instance, queue);
    }
}
