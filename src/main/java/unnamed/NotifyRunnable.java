package unnamed;

import android.content.BroadcastReceiver;

/** Waits a few seconds for the alerts to go out, then finishes the broadcast that sent them. */
public final class NotifyRunnable implements Runnable {
    public final AlertThread alert;
    public final int seconds;
    public final BroadcastReceiver.PendingResult pending;

    public NotifyRunnable(AlertThread alert, int seconds, BroadcastReceiver.PendingResult pending) {
        this.alert = alert;
        this.seconds = seconds;
        this.pending = pending;
    }

    @Override
    public final void run() {
        try {
            alert.join(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            pending.finish();
        }
    }
}
