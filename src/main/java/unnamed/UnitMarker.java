/*
 * Marker where every UnitMarker equals every other, with a hash taken from the class alone.
 */
package unnamed;

import java.util.Objects;

public final class UnitMarker implements Marker {
  @Override
  public final boolean equals(Object obj) {
    return obj instanceof UnitMarker;
  }

  @Override
  public final int hashCode() {
    return Objects.hash(UnitMarker.class);
  }
}
