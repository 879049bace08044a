// Stand-in for the Flutter engine (not served): carries channel messages in-process between the app and the Dart side.
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import unnamed.Messenger;

/** Two ends of one connection: what the app sends reaches the handlers set on the Dart end, and the other way round. */
public final class LocalEngine {
    public final End app = new End();
    public final End dart = new End();

    public LocalEngine() {
        app.peer = dart;
        dart.peer = app;
    }

    public static final class End implements Messenger {
        final Map<String, BiConsumer<ByteBuffer, Consumer<ByteBuffer>>> handlers = new ConcurrentHashMap<>();
        End peer;

        /** A channel nobody handles on the other end is answered with null. */
        @Override
        public void send(String channel, ByteBuffer message, Consumer<ByteBuffer> reply) {
            BiConsumer<ByteBuffer, Consumer<ByteBuffer>> handler = peer.handlers.get(channel);
            Consumer<ByteBuffer> answer = reply != null ? reply : ignored -> { };
            if (handler == null) {
                answer.accept(null);
            } else {
                handler.accept(message, answer);
            }
        }

        @Override
        public void setMessageHandler(String channel, BiConsumer<ByteBuffer, Consumer<ByteBuffer>> handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
