package unnamed;

/** No credential is available. */
public final class NoCredentialFailure extends CredentialFailure {
  public NoCredentialFailure(String message) {
    super(message);
  }
}
