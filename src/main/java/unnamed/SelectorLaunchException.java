package unnamed;

/** The credential selector could not be shown. */
public final class SelectorLaunchException extends Exception {
    public SelectorLaunchException(String message) {
        super(message);
    }
}
