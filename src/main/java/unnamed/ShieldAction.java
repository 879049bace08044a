package unnamed;

/** What one of the shield's buttons does. */
public interface ShieldAction {
    void invoke();
}
