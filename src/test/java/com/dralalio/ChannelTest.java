/*
 * Drives MainActivity's method channel the way the Dart side would. Each call is a JSON object
 * holding method and args, encoded as UTF-8 bytes and sent on the "dralalio" channel, and the
 * reply is a JSON array whose first element is the result. The tests then compare the results with
 * what the app left in its SharedPreferences files, the services and activities it asked the
 * shadow host to start, and the messages it pushed back to Dart. setUp pins the clock and marks
 * VPN consent as already held before each test, so times are checked against a known now and start
 * can run at once unless a test asks for consent.
 */
package com.dralalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;

import com.dralalio.engine.FilterVpnService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.BlockMonitor;
import unnamed.ChannelError;
import unnamed.MethodCall;
import unnamed.Utf8Codec;

/** The Flutter side's calls, sent as encoded bytes over the channel MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Kept so a test can hand the running activity a new intent, as the coach test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Shadow of the application, which records the service intents the app starts, so a test can
     * tell whether stop or start reached FilterVpnService.
     */
    private ShadowApplication host;
    /**
     * Every message the app sends to Dart, decoded, in the order it was sent.
     */
    private final List<String> toDart = new ArrayList<>();
    /**
     * One-element array so the reply lambda can write it. It holds "(none yet)" until a reply
     * arrives, then null for a not-implemented reply or the decoded reply text.
     */
    private final String[] answer = new String[1];

    @Before
    public void setUp() {
        // A fixed clock, so lock ends, passes and streak starts can be compared with
        // ShadowSystem.currentTimeMillis(), which reads this same clock.
        SystemClock.setCurrentTimeMillis(1797000000000L);
        // setup() runs the activity through create, start and resume, so the engine and its
        // channel exist before any call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        host = shadowOf(main.getApplication());
        // A null prepare result means consent is already held, so start launches the service
        // directly instead of waiting for a consent screen.
        ShadowVpnService.setPrepareResult(null);
        // Handles messages the app sends to Dart: it records each one and replies null so that the
        // app's send completes.
        main.engine.dart.setMessageHandler("dralalio", (message, reply) -> {
            toDart.add(Utf8Codec.decode(message));
            reply.accept(null);
        });
    }

    /**
     * The args text is pasted in unquoted, so it must already be JSON ("null", "{}" or an object).
     * The result is whatever reply arrived while send ran: "(none yet)" if the app is still
     * waiting, as with a consent screen, null if the method is not implemented, otherwise text
     * such as "[true]".
     */
    private String call(String method, String args) {
        answer[0] = "(none yet)";
        main.engine.dart.send("dralalio", Utf8Codec.encode("{\"method\":\"" + method + "\",\"args\":" + args + "}"),
                reply -> answer[0] = reply == null ? null : Utf8Codec.decode(reply));
        return answer[0];
    }

    /**
     * Takes element 0 of the reply array. It only works when a reply has arrived, because "(none
     * yet)" or null is not an array.
     */
    private Object result(String method, String args) throws Exception {
        return new JSONArray(call(method, args)).get(0);
    }

    /**
     * A number parsed from JSON may come back as Integer or Long, so both sides are compared as
     * long.
     */
    private static void assertTime(long expected, Object actual) {
        assertEquals(expected, ((Number) actual).longValue());
    }

    /**
     * Mode 0 is MODE_PRIVATE, the same files the app writes to.
     */
    private SharedPreferences prefs(String name) {
        return main.getSharedPreferences(name, 0);
    }

    /**
     * The queue is a set of JSON strings with no fixed order, so tests print it and search it with
     * contains. It prints as "[]" when empty.
     */
    private String queue() {
        return String.valueOf(prefs("dralalio_partner").getStringSet("queue", Set.of()));
    }

    @Test
    public void lockRefusesEveryWayOut() throws Exception {
        // The partner and the shield are set first, because several of the refused calls below
        // would change them.
        assertEquals("[true]", call("setPartner", "{\"email\":\"ann@x.org\",\"name\":\"Ann\"}"));
        assertEquals("[true]", call("setShield", "{\"on\":true}"));
        // A 5-minute lock ends 5 × 60000 = 300000 ms after now.
        long until = ((Number) result("lock", "{\"minutes\":5}")).longValue();
        assertTime(ShadowSystem.currentTimeMillis() + 300000L, until);
        // Asking for a 1-minute lock while a 5-minute one runs returns the same end, so a lock is
        // not shortened.
        assertEquals(until, ((Number) result("lock", "{\"minutes\":1}")).longValue());
        // Each of these calls would weaken protection, and each one answers [false]. The method
        // name is used as the assertion message, so a failure shows which call got through;
        // setShield is tried with no "on" key at all.
        for (String[] refused : new String[][]{{"stop", "null"}, {"setTellPartner", "{\"on\":false}"},
                {"setShield", "{}"}, {"setPartner", "{\"email\":\"bob@x.org\"}"}, {"removePartner", "null"}}) {
            assertEquals(refused[0], "[false]", call(refused[0], refused[1]));
        }
        // stop was refused, so no service intent was sent.
        assertNull(host.getNextStartedService());
        assertEquals("ann@x.org", prefs("dralalio_partner").getString("email", null));
        // Turning partner alerts on strengthens protection and is still allowed during the lock.
        assertEquals("[true]", call("setTellPartner", "{\"on\":true}"));
        // extendLock adds to the current end: until + 10 × 60000.
        assertEquals(until + 600000L, ((Number) result("extendLock", "{\"minutes\":10}")).longValue());
    }

    @Test
    public void unlockedStopAndShieldOffTellThePartner() throws Exception {
        // The email is padded with spaces; the queued event at the end of this test shows it
        // stored trimmed.
        call("setPartner", "{\"email\":\" ann@x.org \",\"name\":\"Ann\",\"user\":\"Me\"}");
        // Marks protection as enabled directly, so that stop has something to turn off and report.
        prefs("dralalio").edit().putBoolean("enabled", true).apply();
        // With a partner set, releaseAdmin answers [false]; the status test, which has no partner,
        // gets [true].
        assertEquals("[false]", call("releaseAdmin", "null"));
        // The shield must be on first, so that turning it off is a change that queues shield_off.
        call("setShield", "{\"on\":true}");
        assertEquals("[true]", call("setShield", "{\"on\":false}"));
        assertEquals("[true]", call("stop", "null"));
        // stop is carried out by starting FilterVpnService with the STOP action, not by stopping
        // the service.
        Intent stop = host.getNextStartedService();
        assertEquals("com.dralalio.STOP", stop.getAction());
        assertEquals(FilterVpnService.class.getName(), stop.getComponent().getClassName());
        String queue = queue();
        // setPartner queued partner_added, setShield off queued shield_off and stop queued
        // protection_off.
        for (String event : new String[]{"partner_added", "shield_off", "protection_off"}) {
            assertTrue(event, queue.contains("\"event\":\"" + event + "\""));
        }
        assertTrue(queue.contains("\"partnerEmail\":\"ann@x.org\""));
        // alertsPending in status equals the number of queued events, 3 here.
        assertEquals(3, status().getInt("alertsPending"));
    }

    @Test
    public void partnerChangesQueueTheirEvents() throws Exception {
        // With no partner set, removePartner still answers true and queues nothing.
        assertEquals("[true]", call("removePartner", "null"));
        assertEquals("[]", queue());
        call("setPartner", "{\"email\":\"ann@x.org\",\"name\":\"Ann\"}");
        // The same email in a different case counts as the same partner, so the queue still holds
        // only the first partner_added.
        call("setPartner", "{\"email\":\"ANN@x.org\",\"name\":\"Annie\"}");
        assertEquals(1, prefs("dralalio_partner").getStringSet("queue", Set.of()).size());
        call("setPartner", "{\"email\":\"bob@x.org\",\"name\":\"Bob\"}");
        // Switching to another email queues partner_removed for the old partner, spelled as the
        // second call stored it, so the case is kept even though it is ignored when comparing.
        assertTrue(queue().contains("\"event\":\"partner_removed\",\"partnerEmail\":\"ANN@x.org\""));
        call("removePartner", "null");
        assertTrue(queue().contains("\"event\":\"partner_removed\",\"partnerEmail\":\"bob@x.org\""));
        assertNull(prefs("dralalio_partner").getString("email", null));
        // Four events: Ann added, Ann removed, Bob added and Bob removed.
        assertEquals(4, prefs("dralalio_partner").getStringSet("queue", Set.of()).size());
    }

    @Test
    public void statusReportsEveryKeyAndClearsOneShotFlags() throws Exception {
        // blocked_day 1 is not today, so status reports blocked_today as 0 (checked below) even
        // though 9 is stored.
        prefs("dralalio").edit().putBoolean("guard_pending", true).putBoolean("coach_pending", true)
                .putInt("blocked_day", 1).putInt("blocked_today", 9).apply();
        call("setAi", "{\"on\":false}");
        // With no "on" key given, checkIns still reads true in the status below.
        call("setCheckIns", "{}");
        // With no partner set, releaseAdmin is allowed.
        assertEquals("[true]", call("releaseAdmin", "null"));
        assertEquals("[null]", call("requestNotifications", "null"));
        // The notification permission is requested with request code 4202.
        assertEquals(4202, shadowOf(main).getLastRequestedPermission().requestCode);
        // configureAlerts without a token stores the token as an empty string.
        assertEquals("[null]", call("configureAlerts", "{\"url\":\"http://127.0.0.1:9/a\"}"));
        assertEquals("", prefs("dralalio_partner").getString("token", null));
        JSONObject first = status();
        // status returns exactly 26 keys, so adding or removing one means changing this count.
        assertEquals(26, first.length());
        assertTrue(first.getBoolean("guardPending") && first.getBoolean("coachPending"));
        assertTrue(first.getBoolean("guardAvailable") && first.getBoolean("checkIns"));
        assertFalse(first.getBoolean("aiEnabled") || first.getBoolean("running"));
        assertEquals(0, first.getInt("blockedToday"));
        // No streak_start is stored, so status reports the current time.
        assertTime(ShadowSystem.currentTimeMillis(), first.getLong("streakStart"));
        // The first status call cleared both one-shot flags, so the second one reads them false.
        JSONObject second = status();
        assertFalse(second.getBoolean("guardPending") || second.getBoolean("coachPending"));
        // An old streak start, which resetStreak must move to now.
        prefs("dralalio").edit().putLong("streak_start", 5).apply();
        assertEquals("[null]", call("resetStreak", "null"));
        assertTime(ShadowSystem.currentTimeMillis(), prefs("dralalio").getLong("streak_start", 0));
    }

    private JSONObject status() throws Exception {
        return (JSONObject) result("status", "null");
    }

    @Test
    public void restoreProgressOnlyMovesTowardTheStrongerState() throws Exception {
        long now = ShadowSystem.currentTimeMillis();
        // Local values: a streak that began 1 s ago, 10 blocked in total and a lock ending 5 s
        // from now.
        prefs("dralalio").edit().putLong("streak_start", now - 1000).putLong("blocked_total", 10)
                .putLong("locked_until", now + 5000).apply();
        call("restoreProgress", "{\"streakStart\":" + (now - 9000) + ",\"blockedTotal\":4,\"aiBlocked\":3,"
                + "\"lockedUntil\":" + (now + 1000) + ",\"partnerEmail\":\" p@x.org \",\"partnerPaidUntil\":5}");
        SharedPreferences p = prefs("dralalio");
        assertEquals(now - 9000, p.getLong("streak_start", 0));
        assertEquals(10, p.getLong("blocked_total", 0));
        assertEquals(3, p.getLong("ai_blocked", 0));
        assertEquals(now + 5000, p.getLong("locked_until", 0));
        assertEquals("p@x.org", prefs("dralalio_partner").getString("email", null));
        assertEquals(5, prefs("dralalio_partner").getLong("paid_until", 0));
        // A later streak start and a different partner with less paid time change nothing: the
        // earlier streak, the existing partner and paid_until 5 all stay.
        call("restoreProgress", "{\"streakStart\":" + now + ",\"partnerEmail\":\"q@x.org\",\"partnerPaidUntil\":2}");
        assertEquals(now - 9000, p.getLong("streak_start", 0));
        assertEquals("p@x.org", prefs("dralalio_partner").getString("email", null));
        assertEquals(5, prefs("dralalio_partner").getLong("paid_until", 0));
    }

    @Test
    public void extendPartnerPassFollowsItsThirtyDayRule() throws Exception {
        long day = 86400000L;
        long now = ShadowSystem.currentTimeMillis();
        // No partner is set, so 7 days give now + 7 × 86400000 ms.
        assertTime(now + 7 * day, result("extendPartnerPass", "{\"days\":7}"));
        prefs("dralalio_partner").edit().putLong("paid_until", 0).apply();
        call("setPartner", "{\"email\":\"ann@x.org\"}");
        // paid_until is cleared again, and ended_sent is set so the test can see whether extending
        // clears it.
        prefs("dralalio_partner").edit().putLong("paid_until", 0).putBoolean("ended_sent", true).apply();
        // With a partner set and paid_until 0, 7 days give now plus 37 days, which is the 7
        // requested plus 30.
        assertTime(now + 37 * day, result("extendPartnerPass", "{\"days\":7}"));
        assertFalse(prefs("dralalio_partner").getBoolean("ended_sent", true));
        // A pass that ended a day ago restarts from now: 1 day gives now + 1 day, with no 30
        // added.
        prefs("dralalio_partner").edit().putLong("paid_until", now - day).apply();
        assertTime(now + day, result("extendPartnerPass", "{\"days\":1}"));
    }

    @Test
    public void startRunsAtOnceWhenConsentIsHeld() {
        // Consent is held from setUp, so start answers [true] at once and starts the service.
        assertEquals("[true]", call("start", "null"));
        assertEquals(FilterVpnService.class.getName(), host.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startWaitsForTheConsentResult() {
        // A non-null prepare intent means consent is needed; start launches it for a result and
        // leaves the call unanswered.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        assertEquals("(none yet)", call("start", "null"));
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled result answers the pending start with [false], which the lambda from the
        // earlier call writes into answer, and no service is started.
        shadowOf(main).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals("[false]", answer[0]);
        assertNull(host.getNextStartedService());
        call("start", "null");
        // RESULT_OK answers the second start with [true] and starts FilterVpnService.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("[true]", answer[0]);
        assertEquals(FilterVpnService.class.getName(), host.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void coachIntentMarksPendingAndRefreshesTheScreens() {
        // An intent with open=coach sets coach_pending and sends Dart one refresh call with null
        // args.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("open", "coach"));
        assertTrue(prefs("dralalio").getBoolean("coach_pending", false));
        assertEquals(List.of("{\"method\":\"refresh\",\"args\":null}"), toDart);
    }

    @Test
    public void openersLaunchSettingsBehindALockOrAPass() throws Exception {
        long now = ShadowSystem.currentTimeMillis();
        String[][] openers = {{"enableAdmin", "android.app.action.ADD_DEVICE_ADMIN"},
                {"openAccessibilitySettings", Settings.ACTION_ACCESSIBILITY_SETTINGS},
                {"openUsageAccess", Settings.ACTION_USAGE_ACCESS_SETTINGS},
                {"openOverlay", Settings.ACTION_MANAGE_OVERLAY_PERMISSION},
                {"openNetworkSettings", Settings.ACTION_WIRELESS_SETTINGS},
                {"openVpnSettings", "android.settings.VPN_SETTINGS"}};
        for (String[] opener : openers) {
            // Every opener answers a null result and starts an activity with its own action.
            assertEquals("[null]", call(opener[0], "null"));
            assertEquals(opener[1], shadowOf(main).getNextStartedActivity().getAction());
        }
        // After the openers have run, locked_until and pass_until both end 180000 ms (3 minutes)
        // from now.
        assertTime(now + 180000L, prefs("dralalio").getLong("locked_until", 0));
        assertTime(now + 180000L, prefs("dralalio_shield").getLong("pass_until", 0));
        // openUrl answers [true] and starts an activity whose data is the given URL.
        assertEquals("[true]", call("openUrl", "{\"url\":\"https://example.org\"}"));
        assertEquals("https://example.org", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void unknownMethodIsNotImplementedAndABrokenCallIsAnError() throws Exception {
        // An unknown method gets a null reply, which is how not-implemented is signalled.
        assertNull(call("fly", "null"));
        // Text that is not JSON still gets a reply: an error envelope whose first element is
        // "error". This lambda decodes the reply without a null check, so it needs that reply.
        main.engine.dart.send("dralalio", Utf8Codec.encode("not json"), r -> answer[0] = Utf8Codec.decode(r));
        assertEquals("error", new JSONArray(answer[0]).getString(0));
    }

    @Test
    public void jsonCodecRoundTripsAndCarriesErrorEnvelopes() {
        // KIND_ZERO serves as the JSON codec for the channel.
        BlockMonitor codec = BlockMonitor.KIND_ZERO;
        // A MethodCall encoded and decoded keeps its method name in first and its arguments under
        // their keys.
        MethodCall call = codec.decodeCall(codec.encode(new MethodCall("lock", Map.of("minutes", 5), 0, false)));
        assertEquals("lock", call.first);
        assertEquals(5, call.get("minutes"));
        // A success envelope decodes to the result itself, here the list.
        assertEquals("[1,\"a\"]", codec.decodeEnvelope(codec.encodeSuccess(List.of(1, "a"))).toString());
        try {
            // An envelope built by encodeEvent decodes as an error: decodeEnvelope throws
            // ChannelError carrying the code and message, and fail() runs if it returns instead.
            codec.decodeEnvelope(codec.encodeEvent("denied", "locked", null));
            fail();
        } catch (ChannelError e) {
            assertEquals("denied", e.code);
            assertEquals("locked", e.getMessage());
        }
    }
}
