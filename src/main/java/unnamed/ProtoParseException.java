package unnamed;

import java.io.IOException;

/** Bytes that are not a valid preferences proto. */
public final class ProtoParseException extends IOException {
  public ProtoParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
