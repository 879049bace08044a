package unnamed;

/** Gets the decoded reply to a message sent on a pigeon channel (null when nobody answered). */
public interface MessageListener {
    void onReceive(Object message);
}
