package unnamed;

import java.util.AbstractCollection;

/**
 * Base of the read-only lists: holds the length each list is made with, so size() is the same
 * for all of them. Adding or removing throws, as AbstractCollection and the read-only iterator do.
 */
public abstract class AbstractImmutableList extends AbstractCollection {
  public final int length;

  public AbstractImmutableList(int length) {
    this.length = length;
  }

  @Override
  public int size() {
    return length;
  }

  /** Copies the elements into dst from index 0 and returns how many were copied. */
  public abstract int copyInto(Object[] dst);

  public abstract UnmodifiableIterator readOnlyIterator();
}
