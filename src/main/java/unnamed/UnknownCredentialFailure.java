package unnamed;

/** A credential request failed for an unknown reason. */
public final class UnknownCredentialFailure extends CredentialFailure {
  public UnknownCredentialFailure(String message) {
    super(message);
  }
}
