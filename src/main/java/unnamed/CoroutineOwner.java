package unnamed;

/** The continuation that a cancelled result belongs to. */
public interface CoroutineOwner {
}
