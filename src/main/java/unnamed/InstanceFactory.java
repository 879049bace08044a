package unnamed;

/**
 * Target of the Dart side's calls that make a host instance under an identifier Dart chose
 * (MultiChannelHandler.onAsyncCall's default kind).
 */
public final class InstanceFactory {
    public final PigeonRegistrar host;

    public InstanceFactory(PigeonRegistrar host) {
        this.host = host;
    }
}
