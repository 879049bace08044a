package unnamed;

/** The credential request was interrupted. */
public final class InterruptedCredentialFailure extends CredentialFailure {
  public InterruptedCredentialFailure(String message) {
    super(message);
  }
}
