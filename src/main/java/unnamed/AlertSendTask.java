package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Posts queued partner events. An event whose answer is final leaves the stored queue; one that is
 * worth sending again, or whose post failed, stays there for a later start.
 */
public final class AlertSendTask implements Runnable {
    public final List items;
    public final String url;
    public final String token;
    public final Context context;

    public AlertSendTask(List items, String url, String token, Context context) {
        this.items = items;
        this.url = url;
        this.token = token;
        this.context = context;
    }

    @Override
    public final void run() {
        // One sender posts at a time, and only items still queued: another sender may have posted them.
        synchronized (AlertSendTask.class) {
            SharedPreferences partner = context.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE);
            for (Object item : items) {
                if (!partner.getStringSet("queue", Collections.emptySet()).contains(item)) {
                    continue;
                }
                boolean done;
                try {
                    done = BlockMonitor.postJson(url, token, (String) item);
                } catch (Exception e) {
                    done = false;
                }
                if (done) {
                    // Locked as enqueueEvent locks, so an event queued meanwhile is not lost.
                    synchronized (BlockMonitor.KIND_ZERO) {
                        Set<String> queue = new LinkedHashSet<>(partner.getStringSet("queue", Collections.emptySet()));
                        queue.remove(item);
                        partner.edit().putStringSet("queue", queue).commit();
                    }
                }
            }
        }
    }
}
