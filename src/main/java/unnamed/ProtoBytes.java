package unnamed;

import java.util.Arrays;

/** Bytes of a proto field, held in an array of their own. */
public final class ProtoBytes {
  public final byte[] bytes;

  public ProtoBytes(byte[] bytes) {
    this.bytes = bytes;
  }

  public static ProtoBytes copyFrom(byte[] source, int offset, int length) {
    return new ProtoBytes(Arrays.copyOfRange(source, offset, offset + length));
  }

  public int size() {
    return bytes.length;
  }

  /** Copies the first count bytes to the start of target. */
  public void copyTo(byte[] target, int count) {
    System.arraycopy(bytes, 0, target, 0, count);
  }
}
