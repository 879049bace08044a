package unnamed;

/** Moves through the accessibility nodes that a NodeHandler is given. */
public interface NodeNavigator {
}
