package unnamed;

/** Receives the answer to a handled call. */
public interface CallResult {
  void success(Object result);
}
