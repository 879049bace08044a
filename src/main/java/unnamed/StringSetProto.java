/*
 * Holds a set of strings as repeated field 1 of a protobuf message. writeTo emits each string as
 * its own length-delimited field, in list order, and readField appends them back in the order they
 * arrive, skipping any other field.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A set of strings, each one a repeated string in field 1. */
public final class StringSetProto extends ProtoMessage {
  public final ArrayList<String> strings = new ArrayList<>();

  public static ProtoBuilder newBuilder() {
    return new ProtoBuilder(new StringSetProto());
  }

  public void addAllStrings(Iterable<String> values) {
    for (String value : values) {
      strings.add(value);
    }
  }

  public List<String> getStringsList() {
    return strings;
  }

  @Override
  public void writeTo(CodedWriter writer) {
    for (String value : strings) {
      writer.writeTag(1, 2);
      writer.writeBytes(value.getBytes(StandardCharsets.UTF_8));
    }
  }

  @Override
  public void readField(CodedInputStream input, int tag) throws IOException {
    // (1 << 3 | 2) is 10: field 1 with wire type 2. Any other tag is skipped, including field 1
    // with another wire type.
    if (tag == (1 << 3 | 2)) {
      strings.add(input.readString());
    } else {
      input.skipField(tag);
    }
  }
}
