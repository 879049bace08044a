/*
 * Prioritized rule base: subclasses decide whether a request matches and which rules apply.
 */
package unnamed;

public abstract class RuleMatcher extends AbstractRule {
  public RuleMatcher(int priority) {
    super(priority);
  }
  
  public abstract boolean matches (Request request);
  public abstract Rule[] getRules (Request request);
}
