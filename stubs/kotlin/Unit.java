// Stand-in for kotlin's Unit.
package kotlin;

/** The value of a call that has no other result. */
public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
