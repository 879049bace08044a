package unnamed;

/** A value that no branch of a switch over all cases matched. */
public final class UnmatchedBranchError extends RuntimeException {
}
