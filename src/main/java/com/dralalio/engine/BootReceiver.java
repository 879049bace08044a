/*
 * After boot or an app update, restarts the alert sender, and restarts the VPN when protection was
 * left enabled and VPN consent is still held.
 */
package com.dralalio.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import java.util.Objects;

import unnamed.BlockMonitor;
import unnamed.CollectionUtils;

public final class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)
                || Objects.equals(intent.getAction(), Intent.ACTION_MY_PACKAGE_REPLACED)) {
            BlockMonitor.startAlertSender(context);
            // VpnService.prepare returns null only when consent is already granted; a receiver
            // cannot show the consent dialog, so otherwise the VPN is skipped.
            if (context.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getBoolean("enabled", false)
                    && VpnService.prepare(context) == null) {
                CollectionUtils.startVpn(context);
            }
        }
    }
}
