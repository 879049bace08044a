package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/** A message of the preferences proto: writes its fields to a CodedWriter and reads them back. */
public abstract class ProtoMessage {
  public abstract void writeTo(CodedWriter writer);

  /** Reads the field that tag starts; fields this message doesn't know are skipped. */
  public abstract void readField(CodedInputStream input, int tag) throws IOException;

  /** The encoded length, counted by a writer with no stream; schema is unused (callers pass null). */
  public int serializedSize(Object schema) {
    CodedWriter counter = new CodedWriter(null, 0);
    writeTo(counter);
    return counter.total;
  }

  /** Reads fields until the input, or the limit it is held to, ends. */
  public void mergeFrom(CodedInputStream input) throws IOException {
    for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
      readField(input, tag);
    }
  }

  /** Reads a length-delimited message into this one. */
  public void mergeDelimited(CodedInputStream input) throws IOException {
    int limit = input.pushLimit(input.readRawVarint32());
    mergeFrom(input);
    if (input.getBytesUntilLimit() != 0) {
      throw new InvalidProtocolBufferException("The input ended inside a message.");
    }
    input.popLimit(limit);
  }
}
