/*
 * Turns pigeon messages into tagged bytes and back. encode writes each value as a one-byte tag
 * followed by a payload, which DataOutputStream writes big-endian, and decode reads the same
 * layout from a ByteBuffer, recursing into lists. Both sides must use the same tags. With a
 * registry, objects it holds travel as a long identifier and are looked up again on decode.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Message codec of the pigeon channels: null, booleans, integers (read back as Long), doubles,
 * strings and lists of these, each after a one-byte tag; with a registry, the instances it holds
 * go by their identifier.
 */
public final class PigeonCodec {
    public final InstanceRegistry registry;

    public PigeonCodec() {
        this(null);
    }

    public PigeonCodec(InstanceRegistry registry) {
        this.registry = registry;
    }

    public ByteBuffer encode(Object message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes), message);
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw while writing. The checked IOException is
            // rethrown unchecked so that encode declares none.
            throw new UncheckedIOException(e);
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    /** A null message (nobody answered) decodes to null. */
    public Object decode(ByteBuffer message) {
        return message == null ? null : read(message);
    }

    private void write(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.write(0);
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte) {
            out.write(4);
            // Every integer width widens to an 8-byte long, so an Integer 5 is read back as Long
            // 5L.
            out.writeLong(((Number) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            out.write(6);
            // A Float widens to double as well, so it comes back as a Double.
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            byte[] utf8 = ((String) value).getBytes(StandardCharsets.UTF_8);
            out.write(7);
            // The length is the UTF-8 byte count, not the char count: "é" writes a length of 2.
            out.writeInt(utf8.length);
            out.write(utf8);
        } else if (value instanceof List) {
            List list = (List) value;
            out.write(12);
            out.writeInt(list.size());
            for (Object item : list) {
                write(out, item);
            }
        } else if (registry != null && registry.containsInstance(value)) {
            out.write(128);
            out.writeLong(registry.identifierOf(value));
        } else {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '"
                    + value.getClass().getName() + "'");
        }
    }

    private Object read(ByteBuffer in) {
        // The mask reads the tag as unsigned. Without it, tag 128 would come back as -128 and
        // reach the default case.
        int tag = in.get() & 0xff;
        switch (tag) {
            case 0: return null;
            case 1: return Boolean.TRUE;
            case 2: return Boolean.FALSE;
            case 4: return in.getLong();
            case 6: return in.getDouble();
            case 7: {
                byte[] utf8 = new byte[in.getInt()];
                in.get(utf8);
                return new String(utf8, StandardCharsets.UTF_8);
            }
            case 12: {
                int size = in.getInt();
                // Items are read in order, and each one consumes its own bytes from the buffer's
                // position.
                List list = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    list.add(read(in));
                }
                return list;
            }
            case 128:
                if (registry != null) {
                    return registry.getInstance(in.getLong());
                }
                // Without a registry an identifier cannot be read back.
            default:
                throw new IllegalArgumentException("Message corrupted: unknown tag " + tag);
        }
    }
}
