/*
 * Device-admin receiver whose behaviour depends on the "enabled" preference. onDisableRequested
 * picks the warning shown before admin rights are removed. When protection is on, onDisabled
 * stores last_revoked and sends an "admin_disabled" partner event, keeping the broadcast alive
 * with goAsync.
 */
package com.dralalio.engine;

import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AlertThread;
import unnamed.BlockMonitor;
import unnamed.NotifyRunnable;

/**
 * Device admin receiver; reports when admin rights are removed while
 * protection is on.
 */
public final class GuardAdmin extends DeviceAdminReceiver {

    public static final int NONE = 0;

    @Override
    public final CharSequence onDisableRequested(Context context, Intent intent) {
        if (context.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getBoolean("enabled", false)) {
            return "Dralalio protection is on. Turn it off in the Dralalio app first.";
        }
        return "This allows Dralalio to be uninstalled.";
    }

    @Override
    public final void onDisabled(Context context, Intent intent) {
        if (context.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getBoolean("enabled", false)) {
            context.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit()
                    .putLong("last_revoked", System.currentTimeMillis()).apply();
            // goAsync lets the work outlive onDisabled; pr must be finished on each path, here
            // directly when no AlertThread came back, otherwise by handing it to NotifyRunnable
            // with the alert and the value 10.
            BroadcastReceiver.PendingResult pr = goAsync();
            AlertThread alert =
                    BlockMonitor.KIND_ZERO.sendPartnerEvent(context, "admin_disabled");
            if (alert == null) {
                pr.finish();
            } else {
                // A separate thread keeps the wait off the main thread, which broadcast receivers
                // run on.
                new Thread(new NotifyRunnable(alert, 10, pr)).start();
            }
        }
    }
}
