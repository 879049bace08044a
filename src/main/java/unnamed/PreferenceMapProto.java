/*
 * Holds the preferences as an insertion-ordered map and converts it to and from protobuf wire
 * format. writeTo emits one length-delimited entry message for each pair, and readField rebuilds
 * each pair from such an entry. parseFrom reads a whole stream through mergeFrom and rewraps
 * protobuf's parse error as ProtoParseException.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stored preferences: map&lt;string, PreferenceValue&gt; in field 1, each entry a message with
 * the name in field 1 and the value in field 2.
 */
public final class PreferenceMapProto extends ProtoMessage {
  public final LinkedHashMap<String, PreferenceValue> preferences = new LinkedHashMap<>();

  public static ProtoBuilder newBuilder() {
    return new ProtoBuilder(new PreferenceMapProto());
  }

  /** Reads a whole stream; bytes that are not such a message throw ProtoParseException. */
  public static PreferenceMapProto parseFrom(InputStream in) throws IOException {
    PreferenceMapProto proto = new PreferenceMapProto();
    try {
      proto.mergeFrom(CodedInputStream.newInstance(in));
    } catch (InvalidProtocolBufferException e) {
      throw new ProtoParseException(e.getMessage(), e);
    }
    return proto;
  }

  /**
   * Returns the live map, so changes made to it show up in what writeTo writes.
   */
  public Map<String, PreferenceValue> getMutablePreferencesMap() {
    return preferences;
  }

  /**
   * This is a read-only view, but it still shows later changes made through the mutable map.
   */
  public Map<String, PreferenceValue> getPreferencesMap() {
    return Collections.unmodifiableMap(preferences);
  }

  @Override
  public void writeTo(CodedWriter writer) {
    for (Map.Entry<String, PreferenceValue> entry : preferences.entrySet()) {
      writer.writeMessage(1, new Entry(entry.getKey(), entry.getValue()));
    }
  }

  @Override
  public void readField(CodedInputStream input, int tag) throws IOException {
    // Only field 1 with wire type 2, which is tag 10, is an entry; any other tag is skipped.
    if (tag != (1 << 3 | 2)) {
      input.skipField(tag);
      return;
    }
    // An entry with no name field keeps the empty name. A name that repeats replaces the earlier
    // value in the map.
    Entry entry = new Entry("", new PreferenceValue());
    entry.mergeDelimited(input);
    preferences.put(entry.name, entry.value);
  }

  /** One map entry: the name in field 1, the value in field 2. */
  static final class Entry extends ProtoMessage {
    String name;
    final PreferenceValue value;

    Entry(String name, PreferenceValue value) {
      this.name = name;
      this.value = value;
    }

    @Override
    public void writeTo(CodedWriter writer) {
      writer.writeTag(1, 2);
      writer.writeBytes(name.getBytes(StandardCharsets.UTF_8));
      writer.writeMessage(2, value);
    }

    @Override
    public void readField(CodedInputStream input, int tag) throws IOException {
      // Tag 10 is field 1 and tag 18 is field 2, both length-delimited.
      if (tag == (1 << 3 | 2)) {
        name = input.readString();
      } else if (tag == (2 << 3 | 2)) {
        value.mergeDelimited(input);
      } else {
        input.skipField(tag);
      }
    }
  }
}
