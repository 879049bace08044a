package unnamed;

/** Holds the credential provider's continuation for a callback; told its result. */
public interface CallbackHolder extends Callback {
}
