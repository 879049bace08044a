package unnamed;

/** An error reported over a pigeon channel: its code, message and details. */
public class PlatformException extends RuntimeException {
    public final String code;
    public final String message;
    public final String details;

    public PlatformException(String code, String message, String details) {
        super(message);
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
