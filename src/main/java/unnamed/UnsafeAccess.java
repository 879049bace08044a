package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/** The runtime's Unsafe, taken from its private static field. */
public final class UnsafeAccess {
  public static final Unsafe INSTANCE;

  static {
    try {
      Field field = Unsafe.class.getDeclaredField("theUnsafe");
      field.setAccessible(true);
      INSTANCE = (Unsafe) field.get(null);
    } catch (ReflectiveOperationException e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
