package unnamed;

/** A host instance the Dart side asked for: its type name and the factory that made it. */
public final class HostInstance {
    public final String type;
    public final InstanceFactory factory;

    public HostInstance(String type, InstanceFactory factory) {
        this.type = type;
        this.factory = factory;
    }
}
