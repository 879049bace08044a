/*
 * Checks ImmutableList only through what callers see. copyOf snapshots an array, and the result
 * equals ordinary lists holding the same items. Its iterator, sublist and reversed views keep
 * positions consistent, and the two mutators tried both throw UnsupportedOperationException. A
 * second test pins the null check and its message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import org.junit.Test;

public class ImmutableListTest {
  @Test
  public void holdsIteratesSlicesAndReverses() {
    Object[] source = {"a", "b", "c", "d"};
    ImmutableList list = ImmutableList.copyOf(source);
    // The next assertion holds only if copyOf stopped reading source before this write.
    source[0] = "changed";
    assertEquals(Arrays.asList("a", "b", "c", "d"), list);
    assertEquals(Arrays.asList("a", "b", "c", "d"), new ArrayList<Object>(list));
    assertEquals(2, list.indexOf("c"));

    // The cursor starts just before "c": next returns "c", then previous walks back over "c" and
    // then over "b".
    ListIterator items = list.listIterator(2);
    assertEquals("c", items.next());
    assertEquals("c", items.previous());
    assertEquals("b", items.previous());
    assertThrows(UnsupportedOperationException.class, items::remove);

    ImmutableList middle = list.subList(1, 3);
    assertEquals(Arrays.asList("b", "c"), middle);
    assertEquals(Arrays.asList("c", "b"), middle.reverse());
    assertEquals(Arrays.asList("d", "c", "b", "a"), list.reverse());
    assertEquals(Arrays.asList("c", "b"), list.reverse().subList(1, 3));
    // middle has size 2, so index 2 fails even though the backing list holds "d" at that position.
    assertThrows(IndexOutOfBoundsException.class, () -> middle.get(2));
    assertFalse(list.subList(2, 2).iterator().hasNext());
    assertThrows(UnsupportedOperationException.class, () -> ((List) list).add("e"));
  }

  @Test
  public void rejectsNull() {
    NullPointerException e =
        assertThrows(NullPointerException.class, () -> ImmutableList.copyOf(new Object[] {"a", null}));
    assertEquals("at index 1", e.getMessage());
  }
}
