package unnamed;

import android.content.res.TypedArray;
import android.graphics.Typeface;

/**
 * Either a pigeon message channel (messenger, name, codec: send encodes a message and hands the
 * decoded reply to its listener) or a view's TypedArray of attributes (wrapped) that getFont reads.
 */
public class Wrapper {
    public final Messenger messenger;
    public final String name;
    public final PigeonCodec codec;
    public final TypedArray wrapped;

    /** mask is the callers' default-argument slot. */
    public Wrapper(Messenger messenger, String name, PigeonCodec codec, int mask) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.wrapped = null;
    }

    public Wrapper(TypedArray wrapped) {
        this.messenger = null;
        this.name = null;
        this.codec = null;
        this.wrapped = wrapped;
    }

    public void send(Object message, MessageListener listener) {
        messenger.send(name, codec.encode(message), reply -> listener.onReceive(codec.decode(reply)));
    }

    /** The font the attribute at index names, in style; null when it names none. */
    public Typeface getFont(int index, int style, TypefaceLoadCallback callback) {
        Typeface font = wrapped.getFont(index);
        return font == null ? null : Typeface.create(font, style);
    }
}
