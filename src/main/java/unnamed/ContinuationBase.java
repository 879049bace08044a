package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A suspended call's resumption frame: invokeSuspend takes the value the call waited for and
 * re-enters it; completion is the caller's frame.
 */
public abstract class ContinuationBase implements Continuation {
  public final Continuation completion;

  public ContinuationBase(Continuation completion) {
    this.completion = completion;
  }

  public abstract Object invokeSuspend(Object result);
}
