/*
 * Builds, entirely in code, a full-screen gate for Settings in two variants chosen by the "locked"
 * intent extra. The locked variant shows the locked_until time and offers the coach and home
 * buttons; the unlocked one also adds a disabled, dimmed "Continue to Settings" button driven by a
 * LockCountDown. Each click action is a ShieldClickListener index (0 coach, 1 Settings, 2 home)
 * wrapped in ActionClickListener. The running timer is kept in countDownTimer and cancelled
 * whenever the screen is rebuilt or destroyed, and a back press sends the user home.
 */
package com.dralalio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import unnamed.ActionClickListener;
import unnamed.BackCallback;
import unnamed.BackCompat;
import unnamed.LockCountDown;
import unnamed.ShieldAction;
import unnamed.ShieldClickListener;

/** Full-screen shield for blocked Settings. */
public final class ShieldActivity extends Activity {

    public static final int NONE = 0;

    /**
     * Holds the last timer started by showLockScreen; it is not cleared afterwards, so later calls
     * may cancel an already finished timer, which CountDownTimer tolerates.
     */
    public CountDownTimer countDownTimer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OnBackInvokedDispatcher only exists from API 33, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BackCompat.register(getOnBackInvokedDispatcher(), new BackCallback(2, this));
        }
        // A missing extra means false, so the unlocked variant with the timer is the default.
        showLockScreen(getIntent().getBooleanExtra("locked", false));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest extras rather than the ones the
        // activity was created with.
        setIntent(intent);
        showLockScreen(intent.getBooleanExtra("locked", false));
    }

    public final void showLockScreen(boolean locked) {
        // The old timer must stop first, or it would keep running against a button that the
        // rebuild below removes from the screen.
        if (countDownTimer != null) countDownTimer.cancel();

        // The whole view tree is rebuilt on each call and replaces the previous content through
        // setContentView at the end.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(dp(32), dp(48), dp(32), dp(48));
        root.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor("#14B8A6"), Color.parseColor("#0F766E")}));

        // Flags 12 set both bit 4 and bit 8, so this icon is not bold and is fully opaque.
        root.addView(createText(this, locked ? "\uD83D\uDD12" : "\uD83C\uDF3F", 56, 12));
        root.addView(createSpacer(16));
        // Flags 8 leave bit 4 clear, so the title is bold and fully opaque.
        root.addView(createText(this,
                locked ? "Settings is locked" : "Take a minute first", 28, 8));
        root.addView(createSpacer(12));
        // Flags 4 give regular weight at 0.9 alpha; the locked text formats locked_until with the
        // device's 12- or 24-hour time format.
        root.addView(createText(
                this,
                locked
                        ? "Strict mode is on until " + DateFormat.getTimeFormat(this).format(new Date(getSharedPreferences("dralalio", MODE_PRIVATE).getLong("locked_until", 0))) + ", so Settings stays closed until then.\n\nWi-Fi, Bluetooth and the other quick switches still work: swipe down from the top of the screen."
                        : "Settings is where Dralalio can be switched off. If this is an urge, it usually passes in a few minutes.\n\nBreathe slowly while the timer runs. If you still need Settings after that, go ahead.",
                16,
                4));
        root.addView(createSpacer(32));

        root.addView(createButton("Talk to the coach", true,
                new ShieldClickListener(this, 0)));
        root.addView(createSpacer(10));
        // Only the unlocked variant gets the Settings button and a timer; in the locked variant
        // countDownTimer keeps its old, cancelled value.
        if (!locked) {
            Button settings = createButton("Continue to Settings in 60s", false,
                    new ShieldClickListener(this, 1));
            settings.setEnabled(false);
            settings.setAlpha(0.6f);
            root.addView(settings);
            root.addView(createSpacer(10));
            // start() returns the timer itself, which is stored so it can be cancelled on rebuild
            // or destroy.
            countDownTimer = new LockCountDown(settings).start();
        }
        root.addView(createButton("Go to home screen", false,
                new ShieldClickListener(this, 2)));

        setContentView(root);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK launches the home screen, and finish removes the shield so it is not
     * left waiting underneath.
     */
    public final void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onBackPressed() {
        goHome();
    }

    @Override
    public final void onDestroy() {
        // Cancelling here stops ticks from reaching views of an activity that is being torn down.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Static, so the activity is passed in explicitly as the view context; size is in sp, the
     * TextView default unit.
     */
    public static TextView createText(ShieldActivity shield, String text, float size, int flags) {
        // Bit 4 drops the bold face, bit 8 makes the text fully opaque.
        boolean bold = (flags & 4) == 0;
        float alpha = (flags & 8) != 0 ? 1f : 0.9f;
        TextView tv = new TextView(shield);
        tv.setText(text);
        tv.setTextSize(size);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setAlpha(alpha);
        if (bold) tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setLineSpacing(0, 1.2f);
        return tv;
    }

    /**
     * The width of 1 pixel hardly matters in the vertical root; only the height in dp adds space.
     */
    public final View createSpacer(int heightDp) {
        View v = new View(this);
        v.setLayoutParams(new LinearLayout.LayoutParams(1, dp(heightDp)));
        return v;
    }

    /**
     * Filled buttons get a white fill with the dark teal text colour; the others stay transparent
     * with white text and a 1 dp translucent white outline.
     */
    public final Button createButton(String text, boolean filled, ShieldAction action) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(16);
        button.setTextColor(filled ? Color.parseColor("#0F766E") : Color.WHITE);

        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(28));
        if (filled) {
            bg.setColor(Color.WHITE);
        } else {
            bg.setStroke(dp(1), Color.argb(150, 255, 255, 255));
        }
        button.setBackground(bg);
        // Full width of the root and 52 dp high.
        button.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(52)));
        button.setOnClickListener(new ActionClickListener(action));
        return button;
    }

    /**
     * applyDimension returns a float and the cast truncates: at density 2.625, 32 dp gives 84 px
     * and 1 dp gives 2 px.
     */
    public final int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
