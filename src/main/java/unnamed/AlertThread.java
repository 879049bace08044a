package unnamed;

/** The thread that sends the partner alerts. */
public final class AlertThread extends Thread {
    public AlertThread(AlertSendTask task) {
        super(task);
    }
}
