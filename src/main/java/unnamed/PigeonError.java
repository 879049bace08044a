package unnamed;

/** A PlatformException raised on the host side of a pigeon call. */
public final class PigeonError extends PlatformException {
    public PigeonError(String code, String message, String details) {
        super(code, message, details);
    }
}
