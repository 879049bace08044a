package unnamed;

/** A result that ended with cause; handled says whether someone already dealt with it. */
public class ExceptionalResult {
  public final Throwable cause;
  public final boolean handled;

  public ExceptionalResult(Throwable cause, boolean handled) {
    this.cause = cause;
    this.handled = handled;
  }
}
