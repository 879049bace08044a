package unnamed;

/** The state of a job: whether it is active, and what it has finished with. */
public interface State {
  boolean isActive();

  JobResult getResult();
}
