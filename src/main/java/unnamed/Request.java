package unnamed;

/** What a RuleMatcher matches against. */
public interface Request {
}
