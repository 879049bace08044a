package unnamed;

/** Handles a method call and answers it through the result. */
public interface CallHandler {
  void handleCall(MethodCall call, CallResult result);
}
