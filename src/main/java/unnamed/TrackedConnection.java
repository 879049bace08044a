package unnamed;

import android.content.ServiceConnection;

/** A service connection bound through BlockMonitor.bindTracked and let go by unbindSafely. */
public interface TrackedConnection extends ServiceConnection {
}
