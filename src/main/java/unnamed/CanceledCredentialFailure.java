package unnamed;

/** The user canceled the credential request. */
public final class CanceledCredentialFailure extends CredentialFailure {
  public CanceledCredentialFailure(String message) {
    super(message);
  }
}
