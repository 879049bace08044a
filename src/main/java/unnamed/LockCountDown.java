package unnamed;

import android.os.CountDownTimer;
import android.widget.Button;

/** Counts the shield's continue button down from 60 s to 1 s, then enables it at full alpha. */
public final class LockCountDown extends CountDownTimer {
    public final Button button;

    public LockCountDown(Button button) {
        super(60000L, 1000L);
        this.button = button;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        button.setText("Continue to Settings in "
                + (millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public final void onFinish() {
        button.setText("Continue to Settings");
        button.setEnabled(true);
        button.setAlpha(1f);
    }
}
