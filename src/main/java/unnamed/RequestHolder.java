package unnamed;

/** Holds the credential provider's continuation for a request; told its result. */
public interface RequestHolder extends Callback {
}
