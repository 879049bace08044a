/*
 * Job state with no result that only reports whether it is active; toString shows Active or New.
 */
package unnamed;

public final class EmptyState implements State {
  public final boolean active;

  public EmptyState(boolean active) {
    this.active = active;
  }

  @Override
  public final boolean isActive() {
    return active;
  }

  @Override
  public final JobResult getResult() {
    return null;
  }

  @Override
  public final String toString() {
    return "Empty{" + (active ? "Active" : "New") + '}';
  }
}
