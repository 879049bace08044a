package unnamed;

/** A failed authorization call: what failed, and the reason the service gave. */
public final class AuthError extends Exception {
    public final String reason;

    public AuthError(String message, String reason) {
        super(message);
        this.reason = reason;
    }
}
