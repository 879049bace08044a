/*
 * Robolectric tests of the partner-alert path and what triggers it. They cover events posted to a
 * loopback AlertReceiver, events kept for retry in a queue in the dralalio_partner preferences,
 * check-in notifications and struggling events from BlockMonitor.recordBlock, and the
 * device-admin, VPN-revoke and boot receivers. Before each test the clock is moved, the recorded
 * requests are emptied and the partner is pointed at the receiver; after each test the receiver is
 * stopped. Asserts read recorded requests by index, so the order of sends within a test matters.
 */
package com.dralalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.dralalio.engine.BootReceiver;
import com.dralalio.engine.FilterVpnService;
import com.dralalio.engine.GuardAdmin;

import java.time.Duration;
import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.BlockMonitor;

/** Partner alerts, the pass, check-ins, device admin, revoke and boot. */
@RunWith(RobolectricTestRunner.class)
// As ShieldTest, with which it shares Robolectric's sandbox: the app's System.currentTimeMillis()
// reads Robolectric's clock, which the tests move.
public class AlertsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void partnerWithAlerts() throws Exception {
        // From Robolectric's start near 1970 to a day of our time, for the daily and monthly rules.
        ShadowSystemClock.advanceBy(Duration.ofDays(20000));
        // requests and status are static and outlive a test, so they are reset here.
        AlertReceiver.requests.clear();
        AlertReceiver.status = 200;
        // The token is what the receiver sees in the x-dralalio-app header.
        app.getSharedPreferences("dralalio_partner", 0).edit().putString("email", "p@example.org")
                .putString("url", AlertReceiver.start()).putString("token", "tok").commit();
    }

    @After
    public void stopReceiver() {
        // Clearing the server lets the next start() open a fresh one.
        AlertReceiver.stop();
    }

    private Set<String> queue() {
        // An absent queue key reads as an empty set.
        return app.getSharedPreferences("dralalio_partner", 0).getStringSet("queue", Set.of());
    }

    private String event(int request) throws Exception {
        // Element 1 of a recorded request is its body, expected to be JSON with an event field.
        return new JSONObject(AlertReceiver.requests.get(request)[1]).getString("event");
    }

    @Test
    public void eventsWithAFinalAnswerLeaveTheQueueTheOthersStay() throws Exception {
        // 200 and 404 count as final answers that drop the event, while 429 and 500 keep it for a
        // retry. The queue is cleared each round, so a size of 1 means this round's event was
        // kept.
        int[] statuses = {200, 404, 429, 500};
        boolean[] kept = {false, false, true, true};
        for (int i = 0; i < statuses.length; i++) {
            app.getSharedPreferences("dralalio_partner", 0).edit().remove("queue").commit();
            AlertReceiver.status = statuses[i];
            // join waits for the post and the queue update, so the asserts below see both.
            BlockMonitor.KIND_ZERO.sendPartnerEvent(app, "protection_off").join();
            assertEquals("protection_off", event(i));
            assertEquals("tok", AlertReceiver.requests.get(i)[0]);
            assertEquals(kept[i], queue().size() == 1);
        }
        // Kept events go out again with the next start; a failed post keeps them too.
        AlertReceiver.status = 200;
        // Only the 500 event is left, because the loop cleared the queue before its last round. It
        // goes out as request 4.
        BlockMonitor.startAlertSender(app).join();
        assertEquals("protection_off", event(4));
        assertTrue(queue().isEmpty());
        // An empty token and a stopped receiver make the next post fail, so shield_off stays
        // queued.
        app.getSharedPreferences("dralalio_partner", 0).edit().putString("token", "").commit();
        AlertReceiver.stop();
        BlockMonitor.KIND_ZERO.sendPartnerEvent(app, "shield_off").join();
        assertEquals(1, queue().size());
        // start() makes a new server on a free port, so the url is stored again.
        app.getSharedPreferences("dralalio_partner", 0).edit().putString("url", AlertReceiver.start()).commit();
        BlockMonitor.startAlertSender(app).join();
        assertEquals("shield_off", event(5));
        // With the token empty no header is sent, and the receiver records null.
        assertNull(AlertReceiver.requests.get(5)[0]);
        // Two senders that overlap post a queued event once.
        BlockMonitor.KIND_ZERO.enqueueEvent(app, "protection_off", "p@example.org", "", "");
        Thread first = BlockMonitor.startAlertSender(app);
        BlockMonitor.startAlertSender(app).join();
        first.join();
        // Requests 0 to 5 plus one: the queued event went out once, not once per sender.
        assertEquals(7, AlertReceiver.requests.size());
    }

    @Test
    public void afterThePassEndsASinglePassEndedGoesOut() throws Exception {
        BlockMonitor.KIND_ZERO.sendPartnerEvent(app, "protection_off").join();
        long paidUntil = app.getSharedPreferences("dralalio_partner", 0).getLong("paid_until", 0);
        // The first send sets a pass of 30 days, 2,592,000,000 ms, from the current clock.
        assertEquals(ShadowSystem.currentTimeMillis() + 30 * 86400000L, paidUntil);
        ShadowSystemClock.advanceBy(Duration.ofDays(31));
        BlockMonitor.KIND_ZERO.sendPartnerEvent(app, "protection_off").join();
        // After 31 days the second send is expected to go out as pass_ended, and a later event to
        // start no thread at all.
        assertNull(BlockMonitor.KIND_ZERO.sendPartnerEvent(app, "shield_off"));
        assertEquals(2, AlertReceiver.requests.size());
        assertEquals("pass_ended", event(1));
    }

    /** Moves the clock to the next day at the given local hour. */
    private static void advanceToHour(int hour) {
        long now = ShadowSystem.currentTimeMillis();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(now);
        // The day is added first, so the target is always ahead of now whatever the current hour.
        // Seconds and milliseconds are left as they are.
        at.add(Calendar.DAY_OF_YEAR, 1);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(at.getTimeInMillis() - now));
    }

    /** One blocked attempt, after the given seconds. */
    private boolean block(int afterSeconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(afterSeconds));
        BlockMonitor.recordBlock(app);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        boolean shown = shadowOf(nm).getNotification(7001) != null;
        // Cancelling clears the shade, so the next call sees only what its own block raised.
        nm.cancelAll();
        return shown;
    }

    @Test
    public void checkInsComeAtThreeAttemptsByDayTwoByNightAtMostHourly() {
        advanceToHour(12);
        assertEquals(false, block(0));
        assertEquals(false, block(10));
        assertEquals(false, block(40));
        // At noon the fourth attempt, 90 s after the first, shows the check-in.
        assertEquals(true, block(40));
        // The fifth, 40 s on, does not, since one was shown within the hour.
        assertEquals(false, block(40));
        advanceToHour(23);
        assertEquals(false, block(0));
        // At 23:00 the second attempt, 40 s after the first, is enough.
        assertEquals(true, block(40));
        // With nudges_on false no check-in shows at any hour.
        app.getSharedPreferences("dralalio_moments", 0).edit().putBoolean("nudges_on", false).commit();
        advanceToHour(23);
        assertEquals(false, block(0));
        assertEquals(false, block(40));
    }

    private long struggling() {
        return queue().stream().filter(json -> json.contains("\"struggling\"")).count();
    }

    @Test
    public void strugglingIsQueuedAtSixAttemptsInAnHourAtMostDaily() {
        // Without a url nothing is posted, so struggling events stay in the queue where
        // struggling() counts them.
        app.getSharedPreferences("dralalio_partner", 0).edit().remove("url").commit();
        // These six come before tell_partner is set and queue nothing.
        for (int i = 0; i < 6; i++) block(60);
        app.getSharedPreferences("dralalio_moments", 0).edit().putBoolean("tell_partner", true).commit();
        // An hour later, this block and four more make five, one short.
        block(3600);
        for (int i = 0; i < 4; i++) block(60);
        assertEquals(0, struggling());
        // The sixth within the hour queues struggling; six more that day add none.
        block(60);
        assertEquals(1, struggling());
        for (int i = 0; i < 6; i++) block(60);
        assertEquals(1, struggling());
        // A day later, this block and five more make six and queue a second one.
        block(86400);
        for (int i = 0; i < 5; i++) block(60);
        assertEquals(2, struggling());
    }

    @Test
    public void adminPromptAndAdminRemovedWhileProtected() throws Exception {
        GuardAdmin admin = new GuardAdmin();
        assertEquals("This allows Dralalio to be uninstalled.", admin.onDisableRequested(app, new Intent()));
        // With enabled set, the prompt tells the user to turn protection off in the app first.
        app.getSharedPreferences("dralalio", 0).edit().putBoolean("enabled", true).commit();
        assertEquals("Dralalio protection is on. Turn it off in the Dralalio app first.",
                admin.onDisableRequested(app, new Intent()));
        // The test sets a pending result and waits up to 15 s for its future, so the request and
        // last_revoked are checked only after onDisabled's work has finished.
        BroadcastReceiver.PendingResult pending =
                new BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0);
        admin.setPendingResult(pending);
        admin.onDisabled(app, new Intent());
        shadowOf(pending).getFuture().get(15, TimeUnit.SECONDS);
        assertEquals("admin_disabled", event(0));
        // last_revoked holds the clock time of the disable.
        assertEquals(ShadowSystem.currentTimeMillis(), app.getSharedPreferences("dralalio", 0).getLong("last_revoked", 0));
    }

    @Test
    public void revokeTellsThePartnerOnlyWhileProtected() throws Exception {
        FilterVpnService service = Robolectric.setupService(FilterVpnService.class);
        // Not enabled: the revoke time is stored but nothing is posted, which the single request
        // below confirms.
        service.onRevoke();
        assertTrue(app.getSharedPreferences("dralalio", 0).getLong("last_revoked", 0) > 0);
        app.getSharedPreferences("dralalio", 0).edit().putBoolean("enabled", true).commit();
        service.onRevoke();
        // The post runs off the test thread, so await polls for it.
        assertTrue(AlertReceiver.await(1));
        assertEquals(1, AlertReceiver.requests.size());
        assertEquals("vpn_disconnected", event(0));
    }

    @Test
    public void bootStartsTheSenderAndTheVpnWhenProtectedWithConsent() throws Exception {
        BlockMonitor.KIND_ZERO.enqueueEvent(app, "protection_off", "p@example.org", "", "");
        // A null prepare result means VPN consent is already granted.
        ShadowVpnService.setPrepareResult(null);
        app.getSharedPreferences("dralalio", 0).edit().putBoolean("enabled", true).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(AlertReceiver.await(1));
        assertEquals(FilterVpnService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With a prepare intent, consent is missing.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        // getNextStartedService removes what it returns, so the start seen above is gone, and null
        // means neither later broadcast started the service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
