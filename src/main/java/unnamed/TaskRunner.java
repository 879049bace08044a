/*
 * Runs one of many unrelated jobs from a single Runnable. The job is chosen by the kind number,
 * and target is cast to the type that job needs, so a mismatched pair fails with
 * ClassCastException. Most jobs run once, such as clearing released instances, draining one
 * serial-queue task or sending lifecycle events. Two jobs loop until their thread is interrupted
 * or fails: one reads DNS packets from the VPN tunnel and hands them to workers, and the other
 * polls usage events and shows ShieldActivity over settings apps.
 */
package unnamed;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Log;

import com.dralalio.ShieldActivity;
import com.dralalio.engine.FilterVpnService;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runnable that runs one of several tasks, chosen by kind. */
public final class TaskRunner implements Runnable {
    /**
     * Selects the case in run, and any value outside 0 to 11 falls through to the default monitor
     * loop.
     */
    public final int kind;
    /**
     * The object the chosen case casts and acts on, so its required type depends on kind.
     */
    public final Object target;

    public TaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() { switch (kind) {
        case 0: {
                        InstanceRegistry registry = (InstanceRegistry) target;
                        // A stopped registry neither cleans up nor reschedules, because the
                        // postDelayed at the end is never reached.
                        if (registry.stopped) {
                            return;
                        }
                        while (true) {
                            // Drains every reference already collected, and poll returns null once
                            // the queue is empty, which ends the loop without blocking.
                            TrackedReference reference = (TrackedReference) registry.referenceQueue.poll();
                            if (reference == null) {
                                break;
                            }
                            HashMap map = registry.referenceIds;
                            // Removing the entry both finds the id and forgets it, so a reference
                            // with no entry in the map causes no removal and no message.
                            Long l = (Long) map.remove(reference);
                            if (l != null) {
                                long longValue = l.longValue();
                                // The id is dropped from both the weak and strong tables before
                                // the removal message is sent.
                                registry.weakInstances.remove(l);
                                registry.strongInstances.remove(l);
                                TaskCallback listener = registry.finalizationListener;
                                PigeonApi api = (PigeonApi) listener.payload;
                                RemovalCallback removalCallback = new RemovalCallback(longValue);
                                // Sends the id as a one-element list on the removeStrongReference
                                // channel, and the reply goes to a handler wrapping the callback
                                // built for that id.
                                new Wrapper(api.messenger,
                                        "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                        (PigeonCodec) PigeonApi.codecProvider.get(), 2)
                                        .send(Collections.singletonList(l), new MultiChannelHandler(0, removalCallback));
                            }
                        }
                        // Reschedules the release task after releaseInterval, so cleanup repeats
                        // while the registry is not stopped.
                        registry.handler.postDelayed(registry.releaseTask, registry.releaseInterval);
                        return;
            }
        case 1: ((SignInHubActivity) target).invalidateOptionsMenu(); return;
        case 2: {
                            RunnableHolder holder = (RunnableHolder) target;
                            // The pending runnable runs once and is then cleared, but if it
                            // throws, pending stays set.
                            Runnable runnable = holder.pending;
                            if (runnable != null) {
                                runnable.run();
                                holder.pending = null;
                                return;
                            }
                            return;
            }
        case 3: DeferredTask.process((DeferredTask) target); return;
        // Both credential cases report the same selector launch failure through their controller's
        // callback and differ only in the controller type.
        case 4: ((GetCredentialController) target).getCallback().onError(new SelectorLaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.")); return;
        case 5: ((CreateCredentialController) target).getCallback().onError(new SelectorLaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.")); return;
        case 6: {
                            SerialExecutor serialExecutor = (SerialExecutor) target;
                            Executor executor = serialExecutor.executor;
                            ConcurrentLinkedQueue concurrentLinkedQueue = serialExecutor.queue;
                            AtomicBoolean atomicBoolean = serialExecutor.running;
                            // compareAndSet lets only one runner drain at a time, so a runner that
                            // finds the flag already set returns at once and leaves the work to
                            // the active runner's resubmission.
                            if (!atomicBoolean.compareAndSet(false, true)) {
                                return;
                            }
                            try {
                                // Each pass runs at most one task, taken in FIFO queue order.
                                Runnable runnable = (Runnable) concurrentLinkedQueue.poll();
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                            finally {
                                // The flag is cleared in finally, so a throwing task does not
                                // block the queue. If tasks remain, a fresh runner is submitted,
                                // so three queued tasks take three submissions.
                                atomicBoolean.set(false);
                                if (!concurrentLinkedQueue.isEmpty()) {
                                    executor.execute(new TaskRunner(6, serialExecutor));
                                }
                            }
                            return;
            }
        case 7: {
                            FilterVpnService svc = (FilterVpnService) target;
                            ParcelFileDescriptor fd = svc.tunnelFd;
                            // Without an open tunnel descriptor the case returns at once.
                            if (fd != null) {
                                // Both streams share the tunnel descriptor: packets are read from
                                // in, and out is handed to each filter task.
                                FileInputStream in = new FileInputStream(fd.getFileDescriptor());
                                FileOutputStream out = new FileOutputStream(fd.getFileDescriptor());
                                // One buffer is reused for every read, and each packet is parsed
                                // before the next read overwrites it.
                                byte[] buf = new byte[32767];
                                try {
                                    // The resolver and classifier are created on the service
                                    // before reading begins.
                                    svc.resolver = Util.createResolver(svc);
                                    svc.classifier = PacketHandlerFactory.create(svc);
                                    while (!Thread.currentThread().isInterrupted()) {
                                        // Only positive byte counts are parsed, and other results
                                        // go straight to the next read.
                                        int n = in.read(buf);
                                        if (n > 0) {
                                            // Packets that do not parse as DNS are dropped, and
                                            // parsed queries go to the worker pool or are dropped
                                            // when the pool is null.
                                            DnsPacket q = BlockMonitor.parseDnsPacket(buf, n);
                                            if (q != null) {
                                                Executor workers = svc.workers;
                                                if (workers != null) {
                                                    workers.execute(new DnsFilterTask(svc, q, out, 0));
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any failure, including a closed descriptor, ends the loop
                                    // and is logged only by exception class name.
                                    Log.d("DralalioVpn", "tunnel closed: " + e.getClass().getSimpleName());
                                }
                            }
                            return;
                        }
        case 8: ((EngineInitTask) target).loader.flutterJni.prefetchDefaultFontManager(); return;
        // Kind 9 does nothing.
        case 9: break;
        case 10: ((io.flutter.plugin.platform.c) target).h(false); break;
        case 11: {
                ProcessLifecycleTracker tracker = (ProcessLifecycleTracker) target;
                LifecycleEventSink sink = tracker.registry;
                // With no resumed activities, ON_PAUSE is sent and remembered, and ON_STOP follows
                // only when nothing is started and a pause has been sent, so stop never precedes
                // pause.
                if (tracker.resumedCount == 0) {
                    tracker.pauseSent = true;
                    sink.dispatch(LifecycleEvent.ON_PAUSE);
                }
                if (tracker.startedCount == 0 && tracker.pauseSent) {
                    sink.dispatch(LifecycleEvent.ON_STOP);
                    tracker.stopSent = true;
                    return;
                }
                return;
            }
        default: {
            // Shield monitor: shows ShieldActivity when a settings app comes to the foreground.
            Context ctx = ((FilterVpnService) ((ServiceHolder) target).service);
            UsageStatsManager usm =
                    ctx.getSystemService(UsageStatsManager.class);
            PackageManager pm = ctx.getPackageManager();
            // Collects the package of every activity that handles the settings intent, plus
            // com.android.settings, into an ordered set without duplicates, so one resolver in
            // that same package still gives a one-entry set.
            List<ResolveInfo> activities =
                    pm.queryIntentActivities(new Intent("android.settings.SETTINGS"), 0);
            ArrayList settings = new ArrayList(IterableUtils.sizeOrDefault(activities));
            for (ResolveInfo ri : activities) {
                settings.add(ri.activityInfo.packageName);
            }
            ArrayList candidates = new ArrayList(settings.size() + 1);
            candidates.addAll(settings);
            candidates.add("com.android.settings");
            Set settingsPkgs = new LinkedHashSet<>(candidates);
            // Marks where the previous poll ended and is reset whenever a poll is skipped, so
            // events from skipped periods never count.
            long lastCheck = System.currentTimeMillis();
            // Last foreground package seen; kept across polls.
            String fg = null;
            try {
                // Time of the last shield launch, and 0 lets the first repeat check pass at once.
                long lastHit = 0;
                while (!Thread.currentThread().isInterrupted()) {
                    SharedPreferences guard =
                            ctx.getSharedPreferences("dralalio", Context.MODE_PRIVATE);
                    // Both the main enabled flag and the shield on flag must be true, or the loop
                    // waits 2 s and checks again.
                    if (!guard.getBoolean("enabled", false)
                            || !ctx.getSharedPreferences("dralalio_shield", Context.MODE_PRIVATE)
                            .getBoolean("on", false)) {
                        lastCheck = System.currentTimeMillis();
                        Thread.sleep(2000);
                        continue;
                    }
                    AppOpsManager aom =
                            ctx.getSystemService(AppOpsManager.class);
                    boolean canRead;
                    // From Android Q a compat helper checks the usage-stats op, earlier releases
                    // use checkOpNoThrow with the op name, and either path must return
                    // MODE_ALLOWED.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        canRead = AppOpsCompat.checkUsageStatsOp(aom, android.os.Process.myUid(),
                                ctx.getPackageName()) == AppOpsManager.MODE_ALLOWED;
                    } else {
                        //noinspection deprecation
                        canRead = aom.checkOpNoThrow("android:get_usage_stats",
                                android.os.Process.myUid(), ctx.getPackageName())
                                == AppOpsManager.MODE_ALLOWED;
                    }
                    // Without usage access or overlay permission the loop waits 2 s and retries.
                    if (!canRead || !Settings.canDrawOverlays(ctx)) {
                        lastCheck = System.currentTimeMillis();
                        Thread.sleep(2000);
                        continue;
                    }
                    long now = System.currentTimeMillis();
                    // Query from 2 s before the previous poll; only events since then count.
                    UsageEvents events = usm.queryEvents(lastCheck - 2000, now);
                    // One Event object is refilled for each event instead of allocating one per
                    // event.
                    UsageEvents.Event ev = new UsageEvents.Event();
                    boolean foregrounded = false;
                    while (events.hasNextEvent()) {
                        events.getNextEvent(ev);
                        // Events in the 2 s overlap before lastCheck are read but ignored, and the
                        // last MOVE_TO_FOREGROUND at or after lastCheck sets fg, so the latest
                        // foreground app wins.
                        if (ev.getTimeStamp() >= lastCheck
                                && ev.getEventType()
                                == UsageEvents.Event
                                .MOVE_TO_FOREGROUND) {
                            fg = ev.getPackageName();
                            foregrounded = true;
                        }
                    }
                    // Also requires that the pass_until time has passed, so a pass_until of 10000
                    // with now at 9000 suppresses the shield.
                    if (fg != null && settingsPkgs.contains(fg)
                            && (foregrounded
                            // Without a new foreground event, shield the last seen
                            // settings app again at most every 3 s.
                            || now - lastHit > 3000L)
                            && now >= ctx.getSharedPreferences("dralalio_shield", Context.MODE_PRIVATE)
                            .getLong("pass_until", 0)) {
                        // locked_until sets the locked extra, and with the default of 0 any
                        // current time is past it, so the shield opens unlocked.
                        boolean blocked =
                                guard.getLong("locked_until", 0L) > System.currentTimeMillis();
                        if (blocked) {
                            // When locked, go to the home screen first.
                            ctx.startActivity(new Intent(Intent.ACTION_MAIN)
                                    .addCategory(Intent.CATEGORY_HOME)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        // SINGLE_TOP with CLEAR_TOP reuses a ShieldActivity already at the top
                        // instead of stacking a new one on each hit.
                        ctx.startActivity(new Intent(ctx, ShieldActivity.class)
                                .putExtra("locked", blocked)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        lastHit = now;
                    }
                    // The next poll starts where this one ended, and polls repeat every 0.5 s
                    // while enabled and permitted.
                    lastCheck = now;
                    Thread.sleep(500);
                }
            } catch (Exception e) {
                // The monitor stops on interrupt or on any failure.
            }
            return;
            }
    } }
}
