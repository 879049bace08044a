package unnamed;

/**
 * The registrar's instance manager; the target of the Dart side's removeStrongReference calls
 * (MultiChannelHandler.onAsyncCall kind 22).
 */
public final class InstanceManager {
    public final PigeonRegistrar host;

    public InstanceManager(PigeonRegistrar host) {
        this.host = host;
    }

    public boolean containsInstance(Object instance) {
        return host.api.containsInstance(instance);
    }
}
