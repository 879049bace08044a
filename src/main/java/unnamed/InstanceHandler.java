package unnamed;

/** Told the outcome of a pigeon_newInstance call to the Dart side. */
public interface InstanceHandler extends Callback {
}
