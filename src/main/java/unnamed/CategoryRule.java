package unnamed;

/** A pair: a keyword and its exceptions, or a status key and its value. */
public final class CategoryRule {
    public final Object first;
    public final Object second;

    public CategoryRule(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
