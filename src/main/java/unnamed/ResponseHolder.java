package unnamed;

/** Holds the credential provider's continuation for a response; told its result. */
public interface ResponseHolder extends Callback {
}
