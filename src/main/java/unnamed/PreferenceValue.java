/*
 * Holds a single typed preference as a field-number case plus a boxed value, and converts it to
 * and from wire format. Each setter replaces whatever case was set before, so only one value is
 * held at a time. Each getter returns its type's default when another case is set. writeTo picks
 * the wire type for the case, and readField maps each expected tag back to the matching setter.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One stored value, a oneof whose value case is its field number: 1 boolean, 2 float, 3 double,
 * 4 integer, 5 long, 6 string, 7 string set, 8 bytes; 0 when none is set.
 */
public final class PreferenceValue extends ProtoMessage {
  public int valueCase;
  public Object value;

  public static ProtoBuilder newBuilder() {
    return new ProtoBuilder(new PreferenceValue());
  }

  public int getValueCaseNumber() {
    return valueCase;
  }

  /**
   * For example, getInteger on a value set by setLong returns 0, not the long.
   */
  private Object get(int wanted, Object unset) {
    return valueCase == wanted ? value : unset;
  }

  private void set(int valueCase, Object value) {
    this.valueCase = valueCase;
    this.value = value;
  }

  public boolean getBoolean() {
    return (Boolean) get(1, false);
  }

  public float getFloat() {
    return (Float) get(2, 0f);
  }

  public double getDouble() {
    return (Double) get(3, 0d);
  }

  public int getInteger() {
    return (Integer) get(4, 0);
  }

  public long getLong() {
    return (Long) get(5, 0L);
  }

  public String getString() {
    return (String) get(6, "");
  }

  public StringSetProto getStringSet() {
    // When case 7 is not set, a fresh empty set is returned on each call, so changes made to it
    // are not kept here.
    return (StringSetProto) get(7, new StringSetProto());
  }

  public ProtoBytes getBytes() {
    return (ProtoBytes) get(8, ProtoBytes.copyFrom(EmptyArrays.BYTES, 0, 0));
  }

  public void setBoolean(boolean value) {
    set(1, value);
  }

  public void setFloat(float value) {
    set(2, value);
  }

  public void setDouble(double value) {
    set(3, value);
  }

  public void setInteger(int value) {
    set(4, value);
  }

  public void setLong(long value) {
    set(5, value);
  }

  public void setString(String value) {
    set(6, value);
  }

  public void setStringSet(StringSetProto value) {
    set(7, value);
  }

  public void setBytes(ProtoBytes value) {
    set(8, value);
  }

  @Override
  public void writeTo(CodedWriter writer) {
    // Case 0 matches no branch, so an unset value writes no bytes.
    switch (valueCase) {
      case 1:
        writer.writeTag(1, 0);
        writer.writeVarint((Boolean) value ? 1 : 0);
        break;
      case 2:
        writer.writeTag(2, 5);
        // Wire type 5 is a fixed 32-bit field and wire type 1 a fixed 64-bit one, matching the raw
        // bits written here.
        writer.writeFixed(Float.floatToIntBits((Float) value), 4);
        break;
      case 3:
        writer.writeTag(3, 1);
        writer.writeFixed(Double.doubleToLongBits((Double) value), 8);
        break;
      case 4:
      case 5:
        // Integer and long share varint wire type 0. The int is widened first, so -1 as an int
        // writes the same varint as -1L.
        writer.writeTag(valueCase, 0);
        writer.writeVarint(((Number) value).longValue());
        break;
      case 6:
        writer.writeTag(6, 2);
        writer.writeBytes(((String) value).getBytes(StandardCharsets.UTF_8));
        break;
      case 7:
        writer.writeMessage(7, (StringSetProto) value);
        break;
      case 8:
        writer.writeTag(8, 2);
        writer.writeBytes(((ProtoBytes) value).bytes);
        break;
    }
  }

  @Override
  public void readField(CodedInputStream input, int tag) throws IOException {
    switch (tag) {
      // A tag is the field number shifted left 3 bits, OR'd with the wire type: field 2 as fixed32
      // gives 2<<3|5 = 21.
      case 1 << 3:
        setBoolean(input.readBool());
        break;
      case 2 << 3 | 5:
        setFloat(input.readFloat());
        break;
      case 3 << 3 | 1:
        setDouble(input.readDouble());
        break;
      case 4 << 3:
        setInteger(input.readInt32());
        break;
      case 5 << 3:
        setLong(input.readInt64());
        break;
      case 6 << 3 | 2:
        setString(input.readString());
        break;
      case 7 << 3 | 2:
        StringSetProto set = new StringSetProto();
        set.mergeDelimited(input);
        setStringSet(set);
        break;
      case 8 << 3 | 2:
        setBytes(new ProtoBytes(input.readByteArray()));
        break;
      default:
        // A known field number that arrives with an unexpected wire type also lands here and is
        // skipped.
        input.skipField(tag);
    }
  }
}
