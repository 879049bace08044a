package unnamed;

/** Codes of a ResultError. */
public enum ErrorCode {
    AUTHORIZE_FAILURE
}
