package unnamed;

import java.nio.ByteBuffer;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The app's connection to the Flutter engine: binary messages on named channels, each answered
 * once through its reply (null when nobody listens on that channel).
 */
public interface Messenger {
    void send(String channel, ByteBuffer message, Consumer<ByteBuffer> reply);

    void setMessageHandler(String channel, BiConsumer<ByteBuffer, Consumer<ByteBuffer>> handler);
}
