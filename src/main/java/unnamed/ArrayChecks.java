package unnamed;

public final class ArrayChecks {
    /** Throws when a range ending at end does not fit in an array of the given size. */
    public static void checkRangeEnd(int end, int size) {
        if (end > size) {
            throw new IndexOutOfBoundsException("end (" + end + ") is greater than size (" + size + ").");
        }
    }
}
