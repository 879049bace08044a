package unnamed;

/** A credential request that failed; the message says why. */
public class CredentialFailure extends Exception {
  public CredentialFailure(String message) {
    super(message);
  }
}
