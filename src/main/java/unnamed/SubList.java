package unnamed;

import java.util.Objects;

/** A view of length elements of a list, starting at offset. */
public final class SubList extends ImmutableList {
  public final ImmutableList list;
  public final int offset;

  public SubList(ImmutableList list, int offset, int length) {
    super(length);
    this.list = list;
    this.offset = offset;
  }

  @Override
  public Object get(int index) {
    return list.get(offset + Objects.checkIndex(index, length));
  }
}
