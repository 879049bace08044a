package unnamed;

/** Handles the calls of a method channel and of a pigeon message channel. */
public interface ChannelHandler {
    void onMethodCall(ChannelCall call, Reply reply);

    void onAsyncCall(Object message, ChannelCall reply);
}
