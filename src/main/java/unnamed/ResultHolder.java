package unnamed;

/** The partial result a suspended call keeps while it waits. */
public interface ResultHolder {
}
