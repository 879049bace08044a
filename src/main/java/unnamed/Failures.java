package unnamed;

/** Throws the failures that callers report by message. */
public final class Failures {
  public static void illegalState(String message) {
    throw new IllegalStateException(message);
  }
}
