package unnamed;

/** A callback that MultiChannelHandler.onResult hands its result to. */
public interface ResultSink extends Callback {
}
