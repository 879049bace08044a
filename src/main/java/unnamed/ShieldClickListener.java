package unnamed;

import android.content.Intent;

import com.dralalio.MainActivity;
import com.dralalio.ShieldActivity;

/**
 * The shield's buttons, chosen by kind: 0 opens the coach, 1 continues to Settings, 2 goes to the
 * home screen.
 */
public final class ShieldClickListener implements ShieldAction {
    public final ShieldActivity shield;
    public final int kind;

    public ShieldClickListener(ShieldActivity shield, int kind) {
        this.shield = shield;
        this.kind = kind;
    }

    @Override
    public final void invoke() {
        switch (kind) {
            case 0:
                // Same intent and flags as the check-in notification (NEW_TASK, CLEAR_TOP,
                // SINGLE_TOP).
                shield.startActivity(new Intent(shield, MainActivity.class)
                        .putExtra("open", "coach").addFlags(872415232));
                return;
            case 1:
                // The pass lets Settings stay open for three minutes, as for the app's own
                // Settings trips.
                ActivityLauncher.expectReturn(shield, 180000L);
                shield.startActivity(new Intent("android.settings.SETTINGS"));
                return;
            default:
                shield.goHome();
        }
    }
}
