package unnamed;

/** A rule that a RuleMatcher returns for a request. */
public interface Rule {
}
