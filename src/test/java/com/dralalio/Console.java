/*
 * Runs the app from a script. Each line that is not blank and does not start with # is echoed with
 * "> " and dispatched: a line starting with "{" goes to the channel as it is, and the others are
 * host actions picked by their first word. After every line, hostsPart idles the main looper,
 * starts the services the app asked for and prints the activities it opened, so each line's
 * effects show up before the next line runs. A single FilterVpnService controller is kept in vpn
 * across lines; it is built on the first service intent and dropped by destroyVpn.
 */
package com.dralalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.dralalio.engine.FilterVpnService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.Utf8Codec;

/**
 * The console: launches MainActivity under Robolectric and plays the lines of the file named by
 * -Dconsole against it, as the Flutter screens and the user would. It does the host's part only:
 * it starts the services the app asked for, delivers the consent result and new intents, and holds
 * the loopback stand-ins (DNS resolver, partner's alert server).
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
    /**
     * Null while no service is running; set by hostsPart and cleared by destroyVpn.
     */
    private ActivityController<MainActivity> controller;
    private ServiceController<FilterVpnService> vpn;
    private ShadowApplication host;

    @Test
    public void run() throws Exception {
        // Robolectric's clock starts near 1970; the app's hourly and daily rules want today's date.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        host = shadowOf(main.getApplication());
        // Consent counts as held until a "consent needed" line asks for it.
        ShadowVpnService.setPrepareResult(null);
        // Starts the loopback resolver that the service forwards queries to.
        LoopbackDns.start();
        // Prints every message the app sends to Dart and replies null so that the app's send
        // completes.
        main.engine.dart.setMessageHandler("dralalio", (message, reply) -> {
            System.out.println("dart <- " + Utf8Codec.decode(message));
            reply.accept(null);
        });
        for (String line : Files.readAllLines(Paths.get(System.getProperty("console")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The dns, intent, consent, advance and wait commands read words[1], so each of them
            // needs a second word.
            String[] words = line.split("\\s+");
            if (line.startsWith("{")) {
                // The reply is printed as it arrives; a null reply means the method is not
                // implemented.
                main.engine.dart.send("dralalio", Utf8Codec.encode(line), reply ->
                        System.out.println("< " + (reply == null ? "notImplemented" : Utf8Codec.decode(reply))));
            } else if (words[0].equals("dns")) {
                // Sends a query for the name, with an optional record type, through the tunnel and
                // prints the answer.
                System.out.println(TunDevice.dns(words[1], words.length > 2 ? words[2] : null));
            } else if (words[0].equals("alerts")) {
                // Starts the alert receiver and points the app at its URL with the token
                // "console", echoing that call like a script line.
                AlertReceiver.out = System.out;
                String call = "{\"method\":\"configureAlerts\",\"args\":{\"url\":\"" + AlertReceiver.start()
                        + "\",\"token\":\"console\"}}";
                System.out.println("> " + call);
                main.engine.dart.send("dralalio", Utf8Codec.encode(call), reply ->
                        System.out.println("< " + Utf8Codec.decode(reply)));
            } else if (words[0].equals("intent")) {
                // Splits at the first "=", so a value may itself contain "="; a word with no "="
                // has no value.
                String[] extra = words[1].split("=", 2);
                controller.newIntent(new Intent(main, MainActivity.class).putExtra(extra[0], extra[1]));
            } else if (line.equals("consent needed")) {
                ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
            } else if (words[0].equals("consent")) {
                // Any word other than "granted" counts as a refusal. A grant also clears the
                // prepare result, so later starts do not ask again.
                boolean granted = words[1].equals("granted");
                if (granted) {
                    ShadowVpnService.setPrepareResult(null);
                }
                shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                        granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            } else if (line.equals("revoke")) {
                // Needs a running service, so the script must have started one first.
                vpn.get().onRevoke();
                destroyVpn();
            } else if (words[0].equals("advance")) {
                // Moves the main looper's clock and runs the tasks that fall due; "wait" sleeps in
                // real time instead, for background threads.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
            } else if (words[0].equals("wait")) {
                Thread.sleep(Long.parseLong(words[1]));
            } else if (words[0].equals("notifications")) {
                for (Notification n : shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications()) {
                    System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            } else {
                System.out.println("? unknown line");
            }
            // Runs after every line, so anything the line caused to start is handled before the
            // next line.
            hostsPart();
        }
        // A service still running when the script ends is destroyed.
        if (vpn != null) {
            destroyVpn();
        }
    }

    /** Android destroys a service that stopped itself; a last packet lets its tunnel reader see it. */
    private void destroyVpn() throws Exception {
        vpn.destroy();
        // Cleared so that the next start intent builds a fresh controller.
        vpn = null;
        TunDevice.send(new byte[1]);
        System.out.println("service destroyed: FilterVpnService");
    }

    /** Starts what the app asked Android to start, and shows the screens it opened. */
    private void hostsPart() throws Exception {
        // Runs posted work first, since that work may be what asks for a service or an activity.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = host.getNextStartedService()) != null; ) {
            System.out.println("service started: " + intent.getComponent().getShortClassName()
                    + (intent.getAction() != null ? " " + intent.getAction() : ""));
            // Only the first intent builds and creates the service; later ones go to the same
            // instance through startCommand.
            if (vpn == null) {
                vpn = Robolectric.buildService(FilterVpnService.class, intent).create();
            }
            vpn.withIntent(intent).startCommand(0, 1);
            // A service that called stopSelf is destroyed here, as Android would do.
            if (shadowOf(vpn.get()).isStoppedBySelf()) {
                destroyVpn();
            }
        }
        // Implicit intents have no component, so their action is printed instead.
        for (Intent intent; (intent = host.getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + (intent.getComponent() != null
                    ? intent.getComponent().getShortClassName() : intent.getAction())
                    + (intent.getDataString() != null ? " " + intent.getDataString() : ""));
        }
    }
}
