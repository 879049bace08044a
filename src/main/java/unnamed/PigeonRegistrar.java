package unnamed;

/**
 * What the pigeon apis share: the messenger to the Dart side, the instance store (api), which
 * reports collected instances to Dart's instance manager, and its handle (instanceManager).
 */
public final class PigeonRegistrar {
    public final Messenger messenger;
    public final InstanceRegistry api;
    public final InstanceManager instanceManager;

    public PigeonRegistrar(Messenger messenger) {
        this.messenger = messenger;
        this.api = new InstanceRegistry(new TaskCallback(new PigeonApi(messenger)));
        this.instanceManager = new InstanceManager(this);
    }

    /** The apis' codec: instances in the store go by their identifier. */
    public PigeonCodec getCodec() {
        return new PigeonCodec(api);
    }
}
