/*
 * Runs the DNS tunnel. A start stores enabled=true and, if no tunnel exists, builds one with a
 * fake DNS server and /32 routes for it and the listed resolvers, then starts a tunnel thread with
 * a four-worker pool and a daemon shield-watcher thread. A STOP action takes effect only after
 * locked_until has passed; it then clears enabled and calls stopTunnel, which tears everything
 * down. The static volatile flags publish the tunnel's state across threads. Revocation stores its
 * time and sends a partner event while enabled is still set.
 */
package com.dralalio.engine;

import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AdultContentFilter;
import unnamed.BlockMonitor;
import unnamed.AiClassifier;
import unnamed.ShieldWatcher;
import unnamed.TaskRunner;

/**
 * The VPN tunnel. The tunnel's DNS address and a set of well-known public
 * resolvers are routed through it.
 */
public final class FilterVpnService extends VpnService {

    /**
     * Set once the tunnel is established and cleared first in stopTunnel; static so it can be read
     * without an instance.
     */
    public static volatile boolean running;

    public static volatile boolean alwaysOnEnabled;
    public static volatile boolean lockdownEnabled;

    /**
     * The system property is split on commas with no trimming, so a space after a comma stays
     * inside the entry.
     */
    public static final List safeDnsServers = Arrays.asList(System.getProperty("dralalio.upstream", "1.1.1.3,1.0.0.3").split(","));

    /**
     * Each address gets a /32 route, so queries that apps send straight to these resolvers enter
     * the tunnel instead of bypassing the fake DNS server.
     */
    public static final List routedDnsServers = Arrays.asList(new String[]{
            "8.8.8.8",
            "8.8.4.4",
            "1.1.1.1",
            "1.0.0.1",
            "9.9.9.9",
            "149.112.112.112",
            "208.67.222.222",
            "208.67.220.220",
            "94.140.14.14",
            "94.140.15.15"
    });

    public volatile AiClassifier classifier;
    public volatile AdultContentFilter resolver;
    /**
     * Non-null means a tunnel is up; onStartCommand uses it to avoid building a second one.
     */
    public ParcelFileDescriptor tunnelFd;
    public Thread tunnelThread;
    public ExecutorService workers;
    public ShieldWatcher shieldWatcher;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, is treated as a start request.
        if (Objects.equals(intent != null ? intent.getAction() : null, "com.dralalio.STOP")) {
            // While the strict-mode lock is active, stop requests are ignored.
            if (getSharedPreferences("dralalio", MODE_PRIVATE).getLong("locked_until", 0)
                    <= System.currentTimeMillis()) {
                getSharedPreferences("dralalio", MODE_PRIVATE).edit().putBoolean("enabled", false).apply();
                stopTunnel();
                stopSelf();
            }
            // Returned even when the lock keeps the service running, so this reply alone does not
            // ask for a restart.
            return START_NOT_STICKY;
        }
        getSharedPreferences("dralalio", MODE_PRIVATE).edit().putBoolean("enabled", true).apply();
        // Repeat starts only refresh the enabled flag.
        if (tunnelFd != null) return START_STICKY;

        VpnService.Builder builder = new VpnService.Builder()
                .setSession("Dralalio protection")
                // Local tunnel address.
                .addAddress("10.111.222.1", 32)
                // Tell the system to send DNS queries to our fake IP.
                .addDnsServer("10.111.222.2")
                // Only DNS addresses go through the tunnel; other traffic
                // stays outside it.
                .addRoute("10.111.222.2", 32)
                .setBlocking(true);

        for (Object o : routedDnsServers) {
            builder.addRoute((String) o, 32);
        }

        // Excluding the app's own package keeps its traffic out of its own tunnel; the checked
        // exception is required by the API.
        try { builder.addDisallowedApplication(getPackageName()); } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {}

        // establish returns null when VPN consent is missing or revoked; the service then stays
        // without a tunnel and running stays false.
        tunnelFd = builder.establish();
        if (tunnelFd == null) return START_STICKY;

        running = true;
        // isAlwaysOn and isLockdownEnabled exist from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            alwaysOnEnabled = isAlwaysOn();
            lockdownEnabled = isLockdownEnabled();
        }
        workers = Executors.newFixedThreadPool(4);
        tunnelThread = new Thread(new TaskRunner(7, this), "dralalio-tun");
        tunnelThread.start();
        ShieldWatcher watcher = new ShieldWatcher(this);
        if (watcher.thread == null) {
            Thread shieldThread = new Thread(new TaskRunner(12, watcher), "dralalio-shield");
            // A daemon thread does not keep the process's JVM alive on its own.
            shieldThread.setDaemon(true);
            shieldThread.start();
            watcher.thread = shieldThread;
        }
        shieldWatcher = watcher;
        return START_STICKY;
    }

    /**
     * Every field is null-checked and then cleared, so repeated calls from STOP, onRevoke and
     * onDestroy are harmless; the flags drop before the threads are interrupted and the descriptor
     * closes last.
     */
    public final void stopTunnel() {
        running = false;
        alwaysOnEnabled = false;
        lockdownEnabled = false;
        if (shieldWatcher != null) {
            Thread shieldThread = shieldWatcher.thread;
            if (shieldThread != null) shieldThread.interrupt();
            shieldWatcher.thread = null;
        }
        shieldWatcher = null;
        if (tunnelThread != null) tunnelThread.interrupt();
        tunnelThread = null;
        if (workers != null) workers.shutdownNow();
        workers = null;
        try {
            if (tunnelFd != null) tunnelFd.close();
        } catch (Exception ignored) {}
        tunnelFd = null;
    }

    @Override
    public final void onDestroy() {
        stopTunnel();
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        // Record when the VPN was revoked and report it if protection was on.
        getSharedPreferences("dralalio", MODE_PRIVATE).edit()
                .putLong("last_revoked", System.currentTimeMillis()).apply();
        // Reports only when protection was meant to be on, since a deliberate STOP has already
        // cleared enabled.
        if (getSharedPreferences("dralalio", MODE_PRIVATE).getBoolean("enabled", false)) {
            BlockMonitor.KIND_ZERO.sendPartnerEvent(this, "vpn_disconnected");
        }
        stopTunnel();
        super.onRevoke();
    }
}
