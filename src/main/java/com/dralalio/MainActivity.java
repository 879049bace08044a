/*
 * Hosts the app's Flutter screen and links it to native code. configureEngine opens a WebBridge on
 * the "dralalio" channel, and its calls go to MultiChannelHandler; onNewIntent sends a "refresh"
 * call back over the same bridge. An "open" extra equal to "coach" becomes a stored
 * "coach_pending" flag. onActivityResult handles request code 4201: on success it starts the VPN,
 * then reports the outcome once to vpnCallback. openIntent launches a screen by action, falling
 * back to the bare action and then to the main Settings screen.
 */
package com.dralalio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Objects;

import unnamed.BaseActivity;
import unnamed.BlockMonitor;
import unnamed.ActivityLauncher;
import unnamed.CollectionUtils;
import unnamed.Messenger;
import unnamed.MethodCall;
import unnamed.MultiChannelHandler;
import unnamed.VpnCallback;
import unnamed.WebBridge;

public final class MainActivity extends BaseActivity {

    public static final int NONE = 0;

    public VpnCallback vpnCallback;
    public WebBridge webBridge;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // vpnCallback is cleared after reporting, so each callback gets at most one result and a
        // later result cannot reach an old caller.
        if (requestCode == 4201) {
            boolean granted = resultCode == RESULT_OK;
            if (granted) CollectionUtils.startVpn(this);
            if (vpnCallback != null) vpnCallback.onResult(granted);
            vpnCallback = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the flag is stored and the extra removed before the
        // superclass handles the intent.
        handleOpenExtra(getIntent());
        super.onCreate(savedInstanceState);
    }

    /** Registers the app's channel: the Flutter screens' calls reach MultiChannelHandler. */
    @Override
    public final void configureEngine(Messenger messenger) {
        webBridge = new WebBridge(messenger, "dralalio", BlockMonitor.KIND_ZERO);
        webBridge.setHandler(new MultiChannelHandler(0, this));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleOpenExtra(intent);
        // webBridge stays null until configureEngine has run, so an early intent skips the
        // refresh.
        if (webBridge != null) webBridge.dispatch("refresh", null, null);
    }

    /**
     * A missing key gives 0, a non-Number value throws ClassCastException, and fractions are
     * truncated by longValue, so 2.9 gives 2.
     */
    public static final long readLongOrZero(MethodCall call, String key) {
        Number n = (Number) call.get(key);
        return n == null ? 0L : n.longValue();
    }

    /**
     * When locked_until was never written it reads as 0, which is always in the past, so lockOut
     * runs before the launch.
     */
    public final void openIntent(Uri data, String action) {
        // Not locked at the moment: lock for three minutes (180000 ms).
        if (getSharedPreferences("dralalio", MODE_PRIVATE).getLong("locked_until", 0) <= System.currentTimeMillis()) {
            ActivityLauncher.lockOut(this, 180000L);
        }
        try {
            Intent intent = new Intent(action);
            if (data != null) intent.setData(data);
            startActivity(intent);
        } catch (Exception ignored) {
            // Retries once without data, then opens the general Settings screen; that last call is
            // outside the try, so its failure propagates.
            if (data != null) openIntent(null, action);
            else startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /** An intent asking to open the coach marks the coach as pending. */
    public final void handleOpenExtra(Intent intent) {
        // Objects.equals copes with a null intent or a missing extra; removing the extra stops the
        // same intent object from setting the flag a second time.
        if (Objects.equals(intent != null ? intent.getStringExtra("open") : null, "coach")) {
            getSharedPreferences("dralalio", MODE_PRIVATE).edit().putBoolean("coach_pending", true).apply();
            intent.removeExtra("open");
        }
    }
}
