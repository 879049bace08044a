package unnamed;

/** Receives the outcome of an asynchronous call, usually a boxed kotlin.Result. */
public interface Callback {
    void complete(Object result);
}
