package unnamed;

import android.window.OnBackInvokedCallback;

import com.dralalio.ShieldActivity;

/** The shield's back callback from API 33: back leaves through the home screen. */
public final class BackCallback implements OnBackInvokedCallback {
    public final int kind;
    public final ShieldActivity shield;

    public BackCallback(int kind, ShieldActivity shield) {
        this.kind = kind;
        this.shield = shield;
    }

    @Override
    public final void onBackInvoked() {
        shield.goHome();
    }
}
