package unnamed;

/** Told the outcome of a removeStrongReference call to the Dart side. */
public interface ReferenceCallback extends Callback {
}
