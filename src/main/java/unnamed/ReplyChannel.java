package unnamed;

/** A pigeon message channel (see Wrapper). */
public final class ReplyChannel extends Wrapper {
    public ReplyChannel(Messenger messenger, String name, PigeonCodec codec, int mask) {
        super(messenger, name, codec, mask);
    }
}
