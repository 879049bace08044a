package unnamed;

/** A callback that MultiChannelHandler.onResult hands its result to. */
public interface ResultReceiver extends Callback {
}
