package unnamed;

/** A value that stands for nothing but itself. */
public interface Marker {
}
