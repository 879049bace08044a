package unnamed;

import com.dralalio.engine.FilterVpnService;

/**
 * The Settings shield's watcher: TaskRunner kind 12 runs it for the service, and the thread that
 * runs it is kept here so stopTunnel can interrupt it.
 */
public final class ShieldWatcher extends ServiceHolder {
    public volatile Thread thread;

    public ShieldWatcher(FilterVpnService service) {
        super(service);
    }
}
