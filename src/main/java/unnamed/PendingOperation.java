package unnamed;

import kotlin.coroutines.Continuation;

/** A suspending operation; continuation is the frame that resumes it. */
public interface PendingOperation {
  Object execute(Object request, Continuation continuation);
}
