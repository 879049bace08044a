package unnamed;

import java.util.Objects;

/** An ImmutableList over the first length slots of an array that nobody else changes. */
public final class RegularImmutableList extends ImmutableList {
  public static final RegularImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);
  public final Object[] array;

  public RegularImmutableList(Object[] array, int length) {
    super(length);
    this.array = array;
  }

  @Override
  public Object get(int index) {
    return array[Objects.checkIndex(index, length)];
  }
}
