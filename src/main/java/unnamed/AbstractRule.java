package unnamed;

/** A rule with a priority. */
public abstract class AbstractRule {
  public final int priority;

  public AbstractRule(int priority) {
    this.priority = priority;
  }
}
