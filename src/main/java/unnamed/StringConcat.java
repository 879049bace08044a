package unnamed;

public final class StringConcat {
    /** The four values one after another; null becomes "null". */
    public static String concat(String a, Throwable b, String c, String d) {
        return a + b + c + d;
    }
}
