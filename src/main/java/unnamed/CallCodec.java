package unnamed;

import java.nio.ByteBuffer;

/** Encodes method calls and their result envelopes as bytes, and decodes them back. */
public interface CallCodec {
    ByteBuffer encode(MethodCall call);

    MethodCall decodeCall(ByteBuffer data);

    ByteBuffer encodeSuccess(Object result);

    ByteBuffer encodeError(String errorCode, String errorMessage);

    ByteBuffer encodeEvent(String code, String message, Object details);

    Object decodeEnvelope(ByteBuffer data);
}
