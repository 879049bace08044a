package unnamed;

import java.util.Iterator;

/** An iterator that never removes. */
public abstract class UnmodifiableIterator implements Iterator {
  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
