package unnamed;

import java.io.IOException;

/** Stored preferences that can't be read back. */
public final class CorruptionError extends IOException {
  public CorruptionError(String message, Throwable cause) {
    super(message, cause);
  }
}
