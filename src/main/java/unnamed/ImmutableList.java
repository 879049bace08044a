/*
 * Read-only List base whose element access goes through size and get. Index-based add, addAll,
 * remove and set throw UnsupportedOperationException. Static factories build RegularImmutableList
 * instances and share EMPTY for zero length. Iterators, sub-lists and reversed views are built on
 * this list. equals and hashCode follow the java.util.List contract, so an instance compares equal
 * to any List with the same elements in order.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends AbstractImmutableList implements List, RandomAccess {

  public static final ImmutableListIterator emptyIterator =
      new ImmutableListIterator(RegularImmutableList.EMPTY, 0);

  /**
   * Wraps the first length slots of elements with no copy made here; zero length returns the
   * shared EMPTY.
   */
  public static RegularImmutableList wrapArray(Object[] elements, int length) {
    if (length == 0) {
      return RegularImmutableList.EMPTY;
    }
    return new RegularImmutableList(elements, length);
  }

  /**
   * Clones before null-checking so later changes to the caller's array can't reach the list. A
   * null element throws NullPointerException naming its index, such as "at index 2".
   */
  public static RegularImmutableList copyOf(Object[] elements) {
    if (elements.length == 0) {
      return RegularImmutableList.EMPTY;
    }
    Object[] array = elements.clone();
    for (int i = 0; i < array.length; i++) {
      if (array[i] == null) {
        throw new NullPointerException("at index " + i);
      }
    }
    return wrapArray(array, array.length);
  }

  @Override
  public int copyInto(Object[] dst) {
    int size = size();
    for (int i = 0; i < size; i++) {
      dst[i] = get(i);
    }
    return size;
  }

  @Override
  public final UnmodifiableIterator readOnlyIterator() {
    return listIterator(0);
  }

  @Override
  public final Iterator iterator() {
    return listIterator(0);
  }

  @Override
  public final ListIterator listIterator() {
    return listIterator(0);
  }

  @Override
  public final ImmutableListIterator listIterator(int index) {
    // index may equal size, which places the iterator at the end. After the bounds check, an empty
    // list gets the shared emptyIterator.
    int size = size();
    if (index < 0 || index > size) {
      throw new IndexOutOfBoundsException(Checks.positionIndexMessage(index, "index", size));
    }
    if (isEmpty()) {
      return emptyIterator;
    }
    return new ImmutableListIterator(this, index);
  }

  @Override
  public ImmutableList subList(int fromIndex, int toIndex) {
    // A full range returns this and an empty range EMPTY; otherwise the result is a view of length
    // elements from fromIndex.
    Checks.checkPositionIndexes(fromIndex, toIndex, size());
    int length = toIndex - fromIndex;
    return (length == size())
        ? this
        : (length == 0)
            ? RegularImmutableList.EMPTY
            : new SubList(this, fromIndex, length);
  }

  @Override
  public boolean contains(Object object) {
    return indexOf(object) >= 0;
  }

  @Override
  public int indexOf(Object object) {
    // null is never found: it returns -1 without scanning.
    if (object == null) {
      return -1;
    }
    int size = size();
    for (int i = 0; i < size; i++) {
      if (object.equals(get(i))) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int lastIndexOf(Object object) {
    if (object == null) {
      return -1;
    }
    for (int i = size() - 1; i >= 0; i--) {
      if (object.equals(get(i))) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public final void add(int index, Object element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean addAll(int index, Collection newElements) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Object remove(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Object set(int index, Object element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof List)) {
      return false;
    }
    List other = (List) obj;
    int size = size();
    if (size != other.size()) {
      return false;
    }
    // Random-access lists compare by index. Others walk both iterators, and any element left over
    // in other means unequal.
    if (other instanceof RandomAccess) {
      for (int i = 0; i < size; i++) {
        if (!ValueEquality.equal(get(i), other.get(i))) {
          return false;
        }
      }
      return true;
    }
    ImmutableListIterator items = listIterator(0);
    Iterator otherItems = other.iterator();
    while (items.hasNext()) {
      if (!otherItems.hasNext() || !ValueEquality.equal(items.next(), otherItems.next())) {
        return false;
      }
    }
    return !otherItems.hasNext();
  }

  @Override
  public final int hashCode() {
    // Uses the same 31-multiplier formula as List.hashCode, so equal lists hash alike; get(i) must
    // be non-null.
    int hashCode = 1;
    int size = size();
    for (int i = 0; i < size; i++) {
      hashCode = 31 * hashCode + get(i).hashCode();
    }
    return hashCode;
  }

  public ImmutableList reverse() {
    // Lists of 0 or 1 elements are their own reverse.
    return size() <= 1 ? this : new ReversedImmutableList(this);
  }

  public ImmutableList(int i) {
    super(i);
  }
}
