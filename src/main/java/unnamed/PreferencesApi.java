package unnamed;

import kotlin.coroutines.Continuation;

/** A preferences call that suspends until its result is there. */
public interface PreferencesApi {
  Object awaitResult(Object request, Continuation continuation);
}
