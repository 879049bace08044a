package unnamed;

/** A call that arrived on a channel, with the reply it is answered through. */
public final class ChannelCall extends MethodCall {
    public final String method;
    public final Reply replyTo;

    public ChannelCall(String method, Object arguments, Reply replyTo) {
        super(method, arguments, 0, false);
        this.method = method;
        this.replyTo = replyTo;
    }

    public Object argument(String key) {
        return get(key);
    }

    public void reply(Object message) {
        replyTo.success(message);
    }
}
