package unnamed;

/** What a job has finished with; an EmptyState has none. */
public interface JobResult {
}
