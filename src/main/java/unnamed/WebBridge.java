package unnamed;

/** A named method channel between the app and its Flutter screens. */
public final class WebBridge {
    public final Messenger messenger;
    public final String name;
    public final CallCodec codec;

    public WebBridge(Messenger messenger, String name, CallCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /**
     * Hands each incoming call to the handler, which answers it once; notImplemented answers with
     * no bytes, and a call that can't be decoded or handled gets an error envelope.
     */
    public void setHandler(ChannelHandler handler) {
        messenger.setMessageHandler(name, (message, answer) -> {
            Reply reply = new Reply() {
                @Override
                public void success(Object result) {
                    answer.accept(codec.encodeSuccess(result));
                }

                @Override
                public void error(String code, String message, Object details) {
                    answer.accept(codec.encodeEvent(code, message, details));
                }

                @Override
                public void notImplemented() {
                    answer.accept(null);
                }
            };
            try {
                MethodCall call = codec.decodeCall(message);
                handler.onMethodCall(new ChannelCall((String) call.first, call.second, reply), reply);
            } catch (RuntimeException e) {
                reply.error("error", e.getMessage(), null);
            }
        });
    }

    /** Sends a call to the Flutter side; a non-null callback gets its answer. */
    public void dispatch(String method, Object arguments, Reply callback) {
        messenger.send(name, codec.encode(new MethodCall(method, arguments, 0, false)), answer -> {
            if (callback == null) {
                return;
            }
            if (answer == null) {
                callback.notImplemented();
                return;
            }
            try {
                callback.success(codec.decodeEnvelope(answer));
            } catch (ChannelError e) {
                callback.error(e.code, e.getMessage(), e.details);
            }
        });
    }
}
