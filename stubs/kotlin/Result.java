// Stand-in for kotlin's Result (not served with these members): a boxed success value or Failure.
package kotlin;

/** A call's outcome: value is the success value, or a Failure holding the exception. */
public final class Result {
    public final Object value;

    private Result(Object value) {
        this.value = value;
    }

    public static Result box_impl(Object value) {
        return new Result(value);
    }

    public static Object constructor_impl(Object value) {
        return value;
    }

    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
