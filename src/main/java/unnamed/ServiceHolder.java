package unnamed;

/** Base of a background task's target that carries the service the task works for. */
public class ServiceHolder {
    public final Object service;

    public ServiceHolder(Object service) {
        this.service = service;
    }
}
