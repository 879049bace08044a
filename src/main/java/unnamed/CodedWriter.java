package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Buffered writer of the protobuf wire format: tags, varints, little-endian fixed values and
 * length-delimited bytes. A writer with no stream only counts, which is how sizes are measured.
 */
public final class CodedWriter {
  public final OutputStream out;
  public final byte[] buffer;
  /** Bytes in the buffer that are not written out yet. */
  public int position;
  /** Bytes written in all. */
  public int total;

  public CodedWriter(OutputStream out, int bufferSize) {
    this.out = out;
    this.buffer = new byte[Math.max(bufferSize, 1)];
  }

  public void writeByte(int b) {
    total++;
    if (out != null) {
      if (position == buffer.length) {
        flush();
      }
      buffer[position++] = (byte) b;
    }
  }

  public void writeTag(int field, int wireType) {
    writeVarint(field << 3 | wireType);
  }

  /** Seven bits a byte, low bits first; a negative value takes ten bytes. */
  public void writeVarint(long value) {
    while ((value & ~0x7FL) != 0) {
      writeByte((int) value & 0x7F | 0x80);
      value >>>= 7;
    }
    writeByte((int) value);
  }

  /** The low count bytes of value, low byte first (4 for fixed32, 8 for fixed64). */
  public void writeFixed(long value, int count) {
    for (int i = 0; i < count; i++) {
      writeByte((int) (value >>> 8 * i));
    }
  }

  /** The length as a varint, then the bytes. */
  public void writeBytes(byte[] bytes) {
    writeVarint(bytes.length);
    for (byte b : bytes) {
      writeByte(b);
    }
  }

  public void writeMessage(int field, ProtoMessage message) {
    writeTag(field, 2);
    writeVarint(message.serializedSize(null));
    message.writeTo(this);
  }

  public void flush() {
    try {
      out.write(buffer, 0, position);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    position = 0;
  }
}
