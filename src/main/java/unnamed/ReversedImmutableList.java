package unnamed;

import java.util.Objects;

/** A view of a list in reverse order. */
public final class ReversedImmutableList extends ImmutableList {
  public final ImmutableList forward;

  public ReversedImmutableList(ImmutableList forward) {
    super(forward.size());
    this.forward = forward;
  }

  @Override
  public Object get(int index) {
    return forward.get(length - 1 - Objects.checkIndex(index, length));
  }
}
