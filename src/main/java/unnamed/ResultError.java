package unnamed;

/** An error result handed to a callback as its value: a code, a message and optional details. */
public final class ResultError {
    public final ErrorCode code;
    public final String message;
    public final Object details;

    public ResultError(ErrorCode code, String message, Object details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
