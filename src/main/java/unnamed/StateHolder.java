package unnamed;

/** The state a suspended getKeys call keeps while it waits. */
public interface StateHolder {
}
