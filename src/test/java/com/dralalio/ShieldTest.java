/*
 * Checks the watcher in FilterVpnService that reacts when Settings comes to the foreground, and
 * ShieldActivity's screen. Before each test, protection and the shield are turned on and usage
 * access and overlay permission are granted. watch plants a foreground event, moves the clock once
 * the watcher is waiting, gives it real time to act, then stops the service and returns the
 * activities it started, oldest first. The activity tests build ShieldActivity directly and find
 * its buttons among the children of the content view's first child.
 */
package com.dralalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralalio.engine.FilterVpnService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/** The Settings shield: the watcher thread and ShieldActivity's countdown and buttons. */
@RunWith(RobolectricTestRunner.class)
// Instrumented, the app's System.currentTimeMillis() reads Robolectric's clock, which the tests move.
public class ShieldTest {
    /**
     * The shared application, whose preferences both the test and the service read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void protectionOnWithAccess() {
        // commit writes synchronously, so the service's watcher sees these values when it starts.
        app.getSharedPreferences("dralalio", 0).edit().putBoolean("enabled", true).commit();
        app.getSharedPreferences("dralalio_shield", 0).edit().putBoolean("on", true).commit();
        // Grants usage-stats access for this app's uid, which the watcher needs in order to read
        // foreground events.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Starts the service, whose watcher then sees Settings come to the foreground, stops it, and
     * gives the activities the watcher started.
     */
    private List<Intent> watch(boolean enabled) throws Exception {
        long now = ShadowSystem.currentTimeMillis();
        // The event is stamped 500 ms ahead, so it falls inside the second that the clock is moved
        // below.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.android.settings",
                now + 500, UsageEvents.Event.MOVE_TO_FOREGROUND);
        ServiceController<FilterVpnService> vpn =
                Robolectric.buildService(FilterVpnService.class).create().startCommand(0, 1);
        // enabled is written after the service has started, and the watcher acts on this value, so
        // watch(false) must show nothing.
        app.getSharedPreferences("dralalio", 0).edit().putBoolean("enabled", enabled).commit();
        Thread thread = vpn.get().shieldWatcher.thread;
        while (thread.isAlive() && thread.getState() != Thread.State.TIMED_WAITING) Thread.sleep(5);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Real time for the watcher to wake, read the event and start its activities.
        Thread.sleep(1200);
        vpn.destroy();
        // Wakes the tunnel reader so that it sees the service has stopped.
        TunDevice.send(new byte[1]);
        // The watcher must end within 3 s once the service is destroyed.
        thread.join(3000);
        assertFalse(thread.isAlive());
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity hands out the most recent start first, so inserting at index 0
        // restores the order of the starts.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);
        return started;
    }

    @Test
    public void settingsInForegroundShowsTheShield() throws Exception {
        List<Intent> started = watch(true);
        // Only the shield, and not in locked mode.
        assertEquals(1, started.size());
        assertEquals(ShieldActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertFalse(started.get(0).getBooleanExtra("locked", true));
    }

    @Test
    public void whileLockedTheShieldGoesHomeFirstAndShowsTheLock() throws Exception {
        // A lock that ends 10 minutes from now.
        app.getSharedPreferences("dralalio", 0).edit()
                .putLong("locked_until", ShadowSystem.currentTimeMillis() + 600000).commit();
        List<Intent> started = watch(true);
        // Two starts while locked: the home screen first, then the shield in locked mode.
        assertEquals(2, started.size());
        assertTrue(started.get(0).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(started.get(1).getBooleanExtra("locked", false));
    }

    @Test
    public void noShieldDuringAPassOrWhileDisabled() throws Exception {
        // A pass that runs for 60 s more suppresses the shield.
        app.getSharedPreferences("dralalio_shield", 0).edit()
                .putLong("pass_until", ShadowSystem.currentTimeMillis() + 60000).commit();
        assertTrue(watch(true).isEmpty());
        app.getSharedPreferences("dralalio_shield", 0).edit().remove("pass_until").commit();
        // With the pass removed but protection disabled, nothing is shown either.
        assertTrue(watch(false).isEmpty());
    }

    /**
     * Looks only at direct children of the content view's first child and matches on the start of
     * the text; returns null if no button matches.
     */
    private static Button button(ShieldActivity shield, String prefix) {
        ViewGroup root = (ViewGroup) shield.findViewById(android.R.id.content);
        root = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button
                    && ((Button) root.getChildAt(i)).getText().toString().startsWith(prefix)) {
                return (Button) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void continueCountsDownThenGivesAPassAndOpensSettings() {
        ShieldActivity shield = Robolectric.buildActivity(ShieldActivity.class).setup().get();
        Button go = button(shield, "Continue");
        // The countdown starts at 60 seconds.
        assertEquals("Continue to Settings in 60s", go.getText().toString());
        // After 20 s it shows 40 and the button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("Continue to Settings in 40s", go.getText().toString());
        assertFalse(go.isEnabled());
        // a tick that comes late shows the seconds left rounded up
        shield.countDownTimer.onTick(59999);
        assertEquals("Continue to Settings in 60s", go.getText().toString());
        shield.countDownTimer.onTick(999);
        assertEquals("Continue to Settings in 1s", go.getText().toString());
        // 20 + 41 s passes the full 60, so the timer has finished: the text drops the seconds, and
        // the button is enabled at full alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals("Continue to Settings", go.getText().toString());
        assertTrue(go.isEnabled());
        assertEquals(1f, go.getAlpha(), 0f);
        go.performClick();
        // The click grants a pass of 180000 ms (3 minutes) and then opens Settings.
        assertEquals(ShadowSystem.currentTimeMillis() + 180000,
                app.getSharedPreferences("dralalio_shield", 0).getLong("pass_until", 0));
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void lockedScreenHasNoContinueAndCoachOpensTheCoach() {
        Intent locked = new Intent(app, ShieldActivity.class).putExtra("locked", true);
        ShieldActivity shield = Robolectric.buildActivity(ShieldActivity.class, locked).setup().get();
        // A locked screen has no Continue button.
        assertEquals(null, button(shield, "Continue"));
        ViewGroup root = (ViewGroup) ((ViewGroup) shield.findViewById(android.R.id.content)).getChildAt(0);
        // The fifth child of the layout shows the lock's end.
        assertTrue(((TextView) root.getChildAt(4)).getText().toString().startsWith("Strict mode is on until "));
        // The coach button opens MainActivity with open=coach and FLAG_ACTIVITY_NEW_TASK set.
        button(shield, "Talk to the coach").performClick();
        Intent coach = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), coach.getComponent().getClassName());
        assertEquals("coach", coach.getStringExtra("open"));
        assertTrue((coach.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void homeButtonAndBackGoHome() {
        ActivityController<ShieldActivity> first = Robolectric.buildActivity(ShieldActivity.class).setup();
        // The home button starts the home screen and finishes the shield.
        button(first.get(), "Go to home screen").performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(first.get().isFinishing());

        // Back reaches the dispatcher's callbacks once the app opts in, as the manifest would.
        app.getApplicationInfo().setEnableOnBackInvokedCallback(true);
        ShieldActivity second = Robolectric.buildActivity(ShieldActivity.class).setup().get();
        // Calls the top back callback directly, which the shield registered once the opt-in was
        // set.
        second.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher()
                .getTopCallback().onBackInvoked();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(second.isFinishing());
    }
}
