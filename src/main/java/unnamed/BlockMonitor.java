/*
 * Bundles several helpers on one class whose instances differ only by an integer kind. The helpers
 * cover partner alerts (stored preferences, a queued event list, a background sender and a JSON
 * HTTP post), block counting with check-in notifications, parsing IPv4/UDP DNS queries and
 * building their answers, finding native libraries inside the app's APKs, a preferences map proto
 * reader and writer, and JSON codecs for method calls and result envelopes. A block flows from
 * recordBlock to showCheckinNotification or to sendPartnerEvent, then on to enqueueEvent and
 * startAlertSender, which hands the queued JSON strings to an AlertSendTask on a named thread.
 * State is shared only through SharedPreferences files. recordBlock locks KIND_NINE and
 * enqueueEvent locks its receiver, which is KIND_ZERO when called from recordBlock.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.dralalio.MainActivity;
import com.dralalio.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.Unit;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each instance carries only the kind tag; none of the interface methods shown read it. The
 * constants below give fixed instances for kinds 0, 1, 3 to 5, 7 to 10 and 13 to 18.
 */
public class BlockMonitor implements NodeHandler, WebViewFactory, CallCodec, CallHandler {
   /**
    * Volatile, so a value written by one thread is seen by readers on other threads.
    */
   public static volatile BlockMonitor INSTANCE;
   public final int kind;
   public static final BlockMonitor KIND_ZERO = new BlockMonitor(0);
   public static final BlockMonitor KIND_ONE = new BlockMonitor(1);
   public static final Object lock = new Object();
   public static final BlockMonitor KIND_THREE = new BlockMonitor(3);
   public static final BlockMonitor KIND_FOUR = new BlockMonitor(4);
   public static final BlockMonitor KIND_FIVE = new BlockMonitor(5);
   /**
    * Shared empty array returned by getNames, so no array is allocated per call.
    */
   public static final String[] NO_NAMES = new String[0];
   public static final BlockMonitor KIND_SEVEN = new BlockMonitor(7);
   public static final BlockMonitor KIND_EIGHT = new BlockMonitor(8);
   public static final BlockMonitor KIND_NINE = new BlockMonitor(9);
   public static final BlockMonitor KIND_TEN = new BlockMonitor(10);
   public static final BlockMonitor KIND_THIRTEEN = new BlockMonitor(13);
   public static final BlockMonitor KIND_FOURTEEN = new BlockMonitor(14);
   public static final BlockMonitor KIND_FIFTEEN = new BlockMonitor(15);
   public static final BlockMonitor KIND_SIXTEEN = new BlockMonitor(16);
   public static final BlockMonitor KIND_SEVENTEEN = new BlockMonitor(17);
   public static final BlockMonitor KIND_EIGHTEEN = new BlockMonitor(18);

   /**
    * The no-argument constructor fixes kind at 2, a value that none of the static constants use.
    */
   public BlockMonitor() {
      kind = 2;
      new ConcurrentHashMap<>();
   }

   public BlockMonitor(int kind) {
      this.kind = kind;
   }

   /**
    * The receiver gets result code Integer.MAX_VALUE and a Bundle whose FAILURE_RESPONSE flag is
    * true, along with the exception type and message strings.
    */
   public static void sendFailure(ResultReceiver receiver, String type, String message) {
      Bundle data = new Bundle();
      data.putBoolean("FAILURE_RESPONSE", true);
      data.putString("EXCEPTION_TYPE", type);
      data.putString("EXCEPTION_MESSAGE", message);
      receiver.send(Integer.MAX_VALUE, data);
   }

   /**
    * Returns the base APK first, followed by any split APKs in their stored order. For example, a
    * base plus two splits gives a three-element array. Null or empty splits give a one-element
    * array.
    */
   public static String[] getApkPaths(Context context) {
      ApplicationInfo applicationInfo = context.getApplicationInfo();
      String[] splitSourceDirs = applicationInfo.splitSourceDirs;
      if (splitSourceDirs != null) {
         if (splitSourceDirs.length != 0) {
            String[] paths = new String[splitSourceDirs.length + 1];
            paths[0] = applicationInfo.sourceDir;
            System.arraycopy(splitSourceDirs, 0, paths, 1, splitSourceDirs.length);
            return paths;
         }
      }
      return new String[]{applicationInfo.sourceDir};
   }

   /**
    * Reads a big-endian 16-bit value as an unsigned int. For example, bytes 0x01 and 0xBB give
    * 443. The & 0xFF masks keep negative bytes from sign-extending.
    */
   public static int readUnsignedShort(byte[] bytes, int off) {
      return (bytes[off] & 0xFF) << 8 | bytes[off + 1] & 0xFF;
   }

   /**
    * Never returns null; an absent user name becomes the empty string.
    */
   public static String getPartnerUser(Context context) {
      String user = context.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getString("user", "");
      if (user == null) {
         return "";
      }
      return user;
   }

   /**
    * Converts each entry to a typed PreferenceValue, picking the branch by the value's runtime
    * class: Boolean, Float, Double, Integer, Long, String, Set, then byte[]. Any other class
    * reports an illegal state and returns null before anything is written. The built map proto is
    * then written to output through a CodedWriter.
    */
   public static Unit toProto(Object value, PrefsOutputStream output) {
      Map map = ((PreferencesMap) value).asMap();
      ProtoBuilder builder = PreferenceMapProto.newBuilder();

      for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
         PreferenceKey key = (PreferenceKey) entry.getKey();
         Object entryValue = entry.getValue();
         String name = key.name;
         PreferenceValue proto;
         if (entryValue instanceof Boolean) {
            ProtoBuilder valueBuilder = PreferenceValue.newBuilder();
            boolean booleanValue = (Boolean) entryValue;
            // Every branch calls copyOnWrite on the builder before it writes into builder.instance
            // directly. New branches must follow the same order.
            valueBuilder.copyOnWrite();
            ((PreferenceValue) valueBuilder.instance).setBoolean(booleanValue);
            proto = (PreferenceValue) valueBuilder.build();
         } else if (entryValue instanceof Float) {
            ProtoBuilder valueBuilder = PreferenceValue.newBuilder();
            float floatValue = ((Number) entryValue).floatValue();
            valueBuilder.copyOnWrite();
            ((PreferenceValue) valueBuilder.instance).setFloat(floatValue);
            proto = (PreferenceValue) valueBuilder.build();
         } else if (entryValue instanceof Double) {
            ProtoBuilder valueBuilder = PreferenceValue.newBuilder();
            double doubleValue = ((Number) entryValue).doubleValue();
            valueBuilder.copyOnWrite();
            ((PreferenceValue) valueBuilder.instance).setDouble(doubleValue);
            proto = (PreferenceValue) valueBuilder.build();
         } else if (entryValue instanceof Integer) {
            ProtoBuilder valueBuilder = PreferenceValue.newBuilder();
            int intValue = ((Number) entryValue).intValue();
            valueBuilder.copyOnWrite();
            ((PreferenceValue) valueBuilder.instance).setInteger(intValue);
            proto = (PreferenceValue) valueBuilder.build();
         } else if (entryValue instanceof Long) {
            ProtoBuilder valueBuilder = PreferenceValue.newBuilder();
            long longValue = ((Number) entryValue).longValue();
            valueBuilder.copyOnWrite();
            ((PreferenceValue) valueBuilder.instance).setLong(longValue);
            proto = (PreferenceValue) valueBuilder.build();
         } else if (entryValue instanceof String) {
            ProtoBuilder valueBuilder = PreferenceValue.newBuilder();
            String stringValue = (String) entryValue;
            valueBuilder.copyOnWrite();
            ((PreferenceValue) valueBuilder.instance).setString(stringValue);
            proto = (PreferenceValue) valueBuilder.build();
         } else if (entryValue instanceof Set) {
            ProtoBuilder valueBuilder = PreferenceValue.newBuilder();
            ProtoBuilder setBuilder = StringSetProto.newBuilder();
            Set setValue = (Set) entryValue;
            setBuilder.copyOnWrite();
            ((StringSetProto) setBuilder.instance).addAllStrings(setValue);
            valueBuilder.copyOnWrite();
            ((PreferenceValue) valueBuilder.instance).setStringSet((StringSetProto) setBuilder.build());
            proto = (PreferenceValue) valueBuilder.build();
         } else {
            // Reached only for values that are none of the supported types above.
            if (!(entryValue instanceof byte[])) {
               Failures.illegalState("PreferencesSerializer does not support type: ".concat(entryValue.getClass().getName()));
               return null;
            }

            ProtoBuilder valueBuilder = PreferenceValue.newBuilder();
            byte[] bytes = (byte[]) entryValue;
            ProtoBytes protoBytes = ProtoBytes.copyFrom(bytes, 0, bytes.length);
            valueBuilder.copyOnWrite();
            ((PreferenceValue) valueBuilder.instance).setBytes(protoBytes);
            proto = (PreferenceValue) valueBuilder.build();
         }

         // The map builder also needs copyOnWrite before each put into its mutable map.
         builder.copyOnWrite();
         ((PreferenceMapProto) builder.instance).getMutablePreferencesMap().put(name, proto);
      }

      ProtoMessage message = (PreferenceMapProto) builder.build();
      int size = message.serializedSize(null);
      // The writer buffer is the serialized size capped at 4096 bytes. A 300-byte message gets a
      // 300-byte buffer; a 10,000-byte message gets 4096 and is written out in several flushes.
      int bufferSize = size > 4096 ? 4096 : size;
      CodedWriter writer = new CodedWriter(output, bufferSize);
      message.writeTo(writer);
      // Flushes only when bytes are still pending in the writer's buffer.
      if (writer.position > 0) {
         writer.flush();
      }

      return Unit.INSTANCE;
   }

   /**
    * Accepts null and swallows IOException from close, so callers can use it in cleanup paths
    * without further checks.
    */
   public static void closeQuietly(Closeable c) {
      if (c != null) {
         try {
            c.close();
         } catch (IOException e) {
         }
      }
   }

   /**
    * Builds a reply by copying the query up to the end of its question and then appending one
    * answer per address. Bit 2 of defaultMask drops every address. Bit 4 selects rcode 0; without
    * it the rcode is 3, the DNS name-error code. Each answer takes 16 bytes (2 name, 2 type, 2
    * class, 4 TTL, 2 length, 4 address), so a 33-byte question with two addresses allocates 65
    * bytes.
    */
   public static byte[] buildResponsePacket(DnsPacket query, List ips, int defaultMask) {
      if ((defaultMask & 2) != 0) {
         ips = Collections.emptyList();
      }
      int rcode = (defaultMask & 4) != 0 ? 0 : 3;
      int questionEnd = query.questionEnd;
      ByteBuffer buffer = ByteBuffer.allocate(16 * ips.size() + questionEnd);
      byte[] payload = query.payload;
      // After this copy the buffer position equals questionEnd. The absolute putShort calls below
      // leave the position alone, so the answers start right after the question, and anything in
      // the query past the question is left out.
      buffer.put(payload, 0, questionEnd);
      // Keeps only the recursion-desired bit (0x0100) of the query flags, sets the response and
      // recursion-available bits (0x8080), and adds the rcode. For example, query flags 0x0120
      // with rcode 3 give 0x8183.
      buffer.putShort(2, (short) (readUnsignedShort(payload, 2) & 0x100 | 0x8080 | rcode));
      // QDCOUNT is 1, ANCOUNT is the address count, and NSCOUNT and ARCOUNT are 0, matching what
      // the loop below writes.
      buffer.putShort(4, (short) 1);
      buffer.putShort(6, (short) ips.size());
      buffer.putShort(8, (short) 0);
      buffer.putShort(10, (short) 0);

      // one A record per address: name pointer to the question, class IN, TTL 300
      for (byte[] ip : (List<byte[]>) ips) {
         buffer.putShort((short) -16372);
         buffer.putShort((short) 1);
         buffer.putShort((short) 1);
         buffer.putInt(300);
         // RDLENGTH is fixed at 4, and the buffer size above assumes each address array holds
         // exactly four bytes.
         buffer.putShort((short) 4);
         buffer.put(ip);
      }

      return buffer.array();
   }

   /**
    * Returns null when no partner email is stored. The partner flow treats a non-null email as
    * meaning a partner is configured.
    */
   public static String getPartnerEmail(Context context) {
      return context.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getString("email", null);
   }

   /**
    * Looks for lib/<abi>/<relPath> in each APK, trying the ABIs in the order given. On success it
    * returns a MethodCall whose first field is the still-open ZipFile and whose second field is
    * the entry, so the caller owns the archive and must close it. Returns null if no APK has the
    * entry.
    */
   public static MethodCall findLibraryEntry(Context context, String[] abis, String relPath, MethodCall logger) {
      String[] apkPaths = getApkPaths(context);
      int apkCount = apkPaths.length;
      int apkIndex = 0;

      while (apkIndex < apkCount) {
         String apkPath = apkPaths[apkIndex];
         ZipFile zipFile = null;
         int openAttempt = 0;

         while (true) {
            int nextOpenAttempt = openAttempt + 1;
            // Opening is tried at most five times per APK; an IOException only counts as one
            // attempt.
            if (openAttempt >= 5) {
               break;
            }

            try {
               zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
               break;
            } catch (IOException e) {
               openAttempt = nextOpenAttempt;
            }
         }

         // If all five opens failed, zipFile is still null and this APK is skipped.
         if (zipFile != null) {
            int lookupAttempt = 0;

            while (true) {
               int nextLookupAttempt = lookupAttempt + 1;
               // After five full passes over the ABIs with no match, the archive is closed and the
               // next APK is tried. A failure to close is ignored.
               if (lookupAttempt >= 5) {
                  try {
                     zipFile.close();
                     break;
                  } catch (IOException e) {
                     break;
                  }
               }

               int abiCount = abis.length;

               for (int abiIndex = 0; abiIndex < abiCount; ++abiIndex) {
                  Object[] logArgs = new Object[2];
                  String abi = abis[abiIndex];
                  char separator = File.separatorChar;
                  // For example, abi "arm64-v8a" and relPath "libfoo.so" give
                  // "lib/arm64-v8a/libfoo.so" when the separator is '/'.
                  String entryPath = "lib" + separator + abi + separator + relPath;
                  logArgs[0] = entryPath;
                  logArgs[1] = apkPath;
                  logger.log("Looking for %s in APK %s...", logArgs);
                  ZipEntry entry = zipFile.getEntry(entryPath);
                  if (entry != null) {
                     MethodCall library = new MethodCall(2, false);
                     library.first = zipFile;
                     library.second = entry;
                     return library;
                  }
               }

               lookupAttempt = nextLookupAttempt;
            }
         }

         ++apkIndex;
      }

      return null;
   }

   /**
    * Starts a sender thread only when a partner URL is stored and the queue holds at least one
    * event. Otherwise it returns null. A missing token is sent as the empty string.
    */
   public static AlertThread startAlertSender(Context ctx) {
      Context appContext = ctx.getApplicationContext();
      String url = appContext.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getString("url", null);
      if (url != null) {
         SharedPreferences partnerPrefs = appContext.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE);
         String token = partnerPrefs.getString("token", "");
         String s = "";
         if (token != null) {
            s = token;
         }

         // The stored set is copied into a new list, so the sender works on its own snapshot
         // rather than the set returned by SharedPreferences.
         Set<String> queued = appContext.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getStringSet("queue", Collections.emptySet());
         List items = new ArrayList<>(queued);
         if (!items.isEmpty()) {
            AlertSendTask poster = new AlertSendTask(items, url, s, appContext);
            AlertThread thread = new AlertThread(poster);
            thread.setName("dralalio-alerts");
            thread.start();
            return thread;
         }
      }

      return null;
   }

   /**
    * Switches on the code's hashCode and then confirms with equals, so a colliding string still
    * falls through. A null or unrecognized code yields UnknownCredentialFailure with the same
    * message.
    */
   public static CredentialFailure exceptionFor(String code, String message) {
      if (code != null) {
         switch (code.hashCode()) {
         case -1567968963:
            if (code.equals("GET_CANCELED_TAG")) {
               return new CanceledCredentialFailure(message);
            }
            break;
         case -154594663:
            if (code.equals("GET_INTERRUPTED")) {
               return new InterruptedCredentialFailure(message);
            }
            break;
         case 1996705159:
            if (code.equals("GET_NO_CREDENTIALS")) {
               return new NoCredentialFailure(message);
            }
         }
      }

      return new UnknownCredentialFailure(message);
   }

   /**
    * Collects every ABI directory name that holds relPath in any of the app's APKs. For example,
    * the entry "lib/x86_64/libfoo.so" adds "x86_64". The HashSet merges duplicates across APKs, so
    * the result order is not defined. APKs that fail to open are skipped.
    */
   public static String[] listLibAbis(Context c, String relPath) {
      char separator = File.separatorChar;
      // The group matches one path segment: any run of characters other than the separator, which
      // is backslash-escaped inside the character class.
      Pattern pattern = Pattern.compile("lib" + separator + "([^\\" + separator + "]*)" + separator + relPath);
      HashSet dirs = new HashSet();
      String[] apkPaths = getApkPaths(c);
      int apkCount = apkPaths.length;

      for (int apkIndex = 0; apkIndex < apkCount; ++apkIndex) {
         String apkPath = apkPaths[apkIndex];

         ZipFile zipFile;
         try {
            zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
         } catch (IOException e) {
            continue;
         }

         Enumeration<? extends ZipEntry> entries = zipFile.entries();

         while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            Matcher matcher = pattern.matcher(name);
            if (matcher.matches()) {
               dirs.add(matcher.group(1));
            }
         }

         try {
            zipFile.close();
         } catch (IOException e) {
         }
      }

      String[] abis = new String[dirs.size()];
      return (String[]) dirs.toArray(abis);
   }

   /**
    * Never returns null; an absent partner name becomes the empty string.
    */
   public static String getPartnerName(Context context) {
      String name = context.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getString("name", "");
      if (name == null) {
         return "";
      }
      return name;
   }

   /**
    * Creates the high-importance channel on every call before posting. Re-creating an existing
    * channel does not reset it. The fixed notification id 7001 means a new check-in replaces any
    * that is still showing.
    */
   public static void showCheckinNotification(Context context) {
      NotificationManager nm = context.getSystemService(NotificationManager.class);
      NotificationChannel ch = new NotificationChannel("checkins", "Check-ins", NotificationManager.IMPORTANCE_HIGH);
      ch.setDescription("A gentle check-in when blocks suggest a hard moment");
      nm.createNotificationChannel(ch);
      // Tapping opens MainActivity with the extra open=coach. FLAG_UPDATE_CURRENT refreshes the
      // extras of an existing PendingIntent, and FLAG_IMMUTABLE keeps them from being altered by
      // the sender.
      PendingIntent open = PendingIntent.getActivity(context, 0, (new Intent(context, MainActivity.class)).putExtra("open", "coach").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      Notification notif = (new Notification.Builder(context, "checkins")).setSmallIcon(R.drawable.ic_stat_shield).setContentTitle("Rough moment?").setContentText("Dralalio kept blocking. Want to talk it through for a minute?").setStyle((new Notification.BigTextStyle()).bigText("Dralalio kept blocking. Urges pass. Want to talk it through with the coach for a minute?")).setContentIntent(open).setAutoCancel(true).build();

      // A SecurityException from posting is swallowed, so a refused notification never breaks the
      // block-recording caller.
      try {
         nm.notify(7001, notif);
      } catch (SecurityException e) {
      }

   }

   /**
    * Counts a block as a new attempt unless it came within 30 seconds of the previous block.
    * Because last_block is refreshed on every call, blocks every 20 seconds stay one attempt
    * indefinitely. Locking KIND_NINE serializes the read-modify-write of the moments preferences
    * across threads.
    */
   public static void recordBlock(Context context) {
      BlockMonitor monitor = KIND_NINE;
      long now = System.currentTimeMillis();
      synchronized (monitor) {
         SharedPreferences prefs = context.getSharedPreferences("dralalio_moments", Context.MODE_PRIVATE);
         // blocks closer than 30 seconds apart count as one attempt
         boolean newAttempt = now - prefs.getLong("last_block", 0L) > 30000L;
         prefs.edit().putLong("last_block", now).apply();
         if (newAttempt) {
            // Attempts are stored as comma-separated epoch milliseconds; pieces that do not parse
            // as a long are dropped.
            String saved = prefs.getString("tries", "");
            Iterable parts = StringHelpers.split(saved == null ? "" : saved, new char[]{','});
            ArrayList<Long> parsed = new ArrayList<>();

            for (String part : (Iterable<String>) parts) {
               Long stamp = StringHelpers.toLongOrNull(part);
               if (stamp != null) {
                  parsed.add(stamp);
               }
            }

            // Only stamps less than an hour old are kept, and the current attempt is appended, so
            // the stored list never grows beyond one hour of attempts.
            ArrayList<Long> lastHour = new ArrayList<>();

            for (Long stamp : parsed) {
               if (now - stamp.longValue() < 3600000L) {
                  lastHour.add(stamp);
               }
            }

            ArrayList<Long> tries = new ArrayList<>(lastHour.size() + 1);
            tries.addAll(lastHour);
            tries.add(now);
            prefs.edit().putString("tries", CollectionUtils.joinToString(tries, ",", null, null, null, 62)).apply();
            int recentCount;
            if (tries.isEmpty()) {
               recentCount = 0;
            } else {
               // Counts attempts in the last 15 minutes, including the current one, so the count
               // is at least 1 here.
               recentCount = 0;

               for (Long stamp : tries) {
                  if (now - stamp.longValue() < 900000L && ++recentCount < 0) {
                     throw new ArithmeticException("Count overflow has happened.");
                  }
               }
            }

            boolean nudgesOn = context.getSharedPreferences("dralalio_moments", Context.MODE_PRIVATE).getBoolean("nudges_on", true);
            if (nudgesOn) {
               boolean nudge;
               // For example, three attempts within 15 minutes nudge at any hour, two attempts
               // nudge at 23:30, and two attempts at 14:00 do not. Hours follow the device's
               // default time zone through Calendar.
               if (recentCount >= 3) {
                  nudge = true;
               } else {
                  Calendar calendar = Calendar.getInstance();
                  calendar.setTimeInMillis(now);
                  int hour = calendar.get(Calendar.HOUR_OF_DAY);
                  // late at night two attempts are enough for a check-in
                  nudge = (hour >= 23 || hour < 5) && recentCount >= 2;
               }

               // At most one check-in notification per hour, however many attempts qualify.
               if (nudge && now - prefs.getLong("last_nudge", 0L) > 3600000L) {
                  prefs.edit().putLong("last_nudge", now).apply();
                  showCheckinNotification(context);
               }
            }

            // The partner is told only if they opted in (default off), at least six attempts fell
            // within the last hour, and no partner alert went out in the past 24 hours. The stamp
            // is saved before sending, so a failed send is not retried within that window.
            if (context.getSharedPreferences("dralalio_moments", Context.MODE_PRIVATE).getBoolean("tell_partner", false) && tries.size() >= 6 && now - prefs.getLong("last_partner", 0L) > 86400000L) {
               prefs.edit().putLong("last_partner", now).apply();
               KIND_ZERO.sendPartnerEvent(context, "struggling");
            }

            return;
         }
      }
   }

   /**
    * Day numbers are whole days since the epoch in UTC, so the daily counter resets at UTC
    * midnight rather than local midnight. On the first block of a new day the stored day differs,
    * the count restarts at 0 + 1 = 1, and the running total always grows by one.
    */
   public synchronized void recordBlockedToday(Context ctx) {
      int day = (int) (System.currentTimeMillis() / 86400000L);
      SharedPreferences sp = ctx.getSharedPreferences("dralalio", Context.MODE_PRIVATE);
      boolean sameDay = sp.getInt("blocked_day", -1) == day;

      sp.edit().putInt("blocked_day", day).putInt("blocked_today", (sameDay ? sp.getInt("blocked_today", 0) : 0) + 1).putLong("blocked_total", sp.getLong("blocked_total", 0L) + 1L).apply();
   }

   public void enqueueEvent(Context context, String event, String partnerEmail, String partnerName, String userName) {
      try {
         // The event JSON carries the event name, partner email and name, user name, and the
         // current time in milliseconds.
         String json = new JSONObject().put("event", event).put("partnerEmail", partnerEmail).put("partnerName", partnerName)
               .put("userName", userName).put("at", System.currentTimeMillis()).toString();
         // The read-copy-add-write of the queue runs under this instance's lock so concurrent
         // enqueues do not overwrite each other. commit writes synchronously, so a sender started
         // right afterward sees the new event.
         synchronized (this) {
            Set stringSet = context.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getStringSet("queue", Collections.emptySet());
            Set queue = new LinkedHashSet<>(stringSet);
            queue.add(json);
            context.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).edit().putStringSet("queue", queue).commit();
         }
      } catch (Throwable thrown) {
         // A JSONException or anything else thrown here is rethrown unchecked through sneakyThrow.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Does nothing and returns null without a partner email. While the paid period lasts, each
    * event is queued and a sender is started. After it ends, a single pass_ended event is queued
    * instead. getPaidUntil may start a trial on the first call.
    */
   public AlertThread sendPartnerEvent(Context context, String event) {
      String email = getPartnerEmail(context);
      if (email != null) {
         if (getPaidUntil(context) > System.currentTimeMillis()) {
            enqueueEvent(context, event, email, getPartnerName(context), getPartnerUser(context));
            return startAlertSender(context);
         }
         // once the pass has run out the partner is told a single time
         if (!context.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getBoolean("ended_sent", false)) {
            // The flag is saved before queuing, so pass_ended is queued at most once even if
            // sending later fails.
            context.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).edit().putBoolean("ended_sent", true).apply();
            enqueueEvent(context, "pass_ended", email, getPartnerName(context), getPartnerUser(context));
            return startAlertSender(context);
         }
      }
      return null;
   }

   /**
    * With no stored paid_until and a partner email present, starts a 30-day period (2592000000
    * ms), saves it and returns it. For example, a first call at time T returns T + 2592000000.
    * Without a partner email it returns the stored value, 0 when unset.
    */
   public static long getPaidUntil(Context context) {
      long paidUntil = context.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getLong("paid_until", 0L);
      if (paidUntil == 0L && getPartnerEmail(context) != null) {
         long trialEnd = System.currentTimeMillis() + 2592000000L;
         context.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).edit().putLong("paid_until", trialEnd).apply();
         return trialEnd;
      }

      return paidUntil;
   }

   /**
    * Accepts a raw IPv4 packet of at least 40 bytes carrying UDP (protocol 17) to port 53, and
    * returns null for anything else or for a malformed question. The header length is the low
    * nibble times 4, so IHL 5 puts UDP at offset 20 and the DNS payload at 28. The payload must
    * hold a 12-byte DNS header and at least one question.
    */
   public static DnsPacket parseDnsPacket(byte[] buf, int len) {
      if (len >= 40) {
         boolean done = false;
         byte first = buf[0];
         if ((first >> 4 & 0xf) == 4) {
            int off = (first & 0xf) * 4;
            if (buf[9] == 17) {
               int payloadStart = off + 8;
               if (len >= off + 20) {
                  int dport = readUnsignedShort(buf, off + 2);
                  if (dport == 53) {
                     // The UDP length includes its own 8-byte header, so off plus that length
                     // marks the end of the datagram. It is clamped to len so a length field
                     // larger than the packet is cut short.
                     int end = Math.min(len, readUnsignedShort(buf, off + 4) + off);
                     if (end - payloadStart >= 12) {
                        ArrayChecks.checkRangeEnd(end, buf.length);
                        byte[] payload = Arrays.copyOfRange(buf, payloadStart, end);
                        if (readUnsignedShort(payload, 4) >= 1) {
                           StringBuilder labels = new StringBuilder();
                           int i;
                           int step;
                           for (i = 12; i < payload.length; i += step) {
                              byte lenByte = payload[i];
                              step = lenByte & 0xff;
                              if (step == 0) {
                                 i++;
                                 done = true;
                                 break;
                              }

                              // Compression pointers or reserved label types are rejected rather
                              // than followed.
                              if ((lenByte & 0xc0) != 0) {
                                 return null;
                              }

                              int labelStart = i + 1;
                              if (labelStart + step > payload.length) {
                                 return null;
                              }

                              if (labels.length() > 0) {
                                 labels.append('.');
                              }

                              labels.append(new String(payload, labelStart, step, StandardCharsets.US_ASCII));
                              // The step covers the length byte plus the label, moving i to the
                              // next length byte.
                              step++;
                           }

                           if (done) {
                              // i now points at QTYPE. The four bytes of QTYPE and QCLASS end the
                              // question, so the example above gives questionEnd 33.
                              int questionEnd = i + 4;
                              if (questionEnd > payload.length) {
                                 return null;
                              }
                              ArrayChecks.checkRangeEnd(16, buf.length);
                              // Source and destination addresses sit at fixed IPv4 header offsets
                              // 12 to 15 and 16 to 19, whatever the header length is. The name is
                              // lower-cased with Locale.ROOT so matching does not depend on the
                              // device language.
                              byte[] fromIp = Arrays.copyOfRange(buf, 12, 16);
                              ArrayChecks.checkRangeEnd(20, buf.length);
                              byte[] toIp = Arrays.copyOfRange(buf, 16, 20);
                              int sport = readUnsignedShort(buf, off);
                              String lower = labels.toString().toLowerCase(Locale.ROOT);
                              int qtype = readUnsignedShort(payload, i);
                              return new DnsPacket(fromIp, toIp, sport, dport, payload, lower, qtype, questionEnd);
                           }
                           return null;
                        }
                     }
                  }
               }
            }
         }
      }
      return null;
   }

   /**
    * POSTs the JSON as UTF-8 with 15-second connect and 20-second read timeouts. The app header is
    * sent only when app is non-empty. It returns false for 1xx, 3xx, 5xx and 429 responses.
    * IOExceptions propagate to the caller, and the connection is disconnected in every case.
    */
   public static boolean postJson(String url, String app, String json) throws IOException {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

      boolean accepted;
      try {
         conn.setRequestMethod("POST");
         conn.setConnectTimeout(15000);
         conn.setReadTimeout(20000);
         conn.setDoOutput(true);
         conn.setRequestProperty("content-type", "application/json");
         if (app.length() > 0) {
            conn.setRequestProperty("x-dralalio-app", app);
         }

         OutputStream os = conn.getOutputStream();

         try {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            os.write(bytes);
         } catch (Throwable thrown) {
            // On a write failure the stream is closed with the original error kept, and that error
            // is rethrown.
            CloseUtils.closeFinally(os, thrown);
            throw thrown;
         }

         os.close();
         int code = conn.getResponseCode();
         // client errors other than 429 are final, so they count as handled too
         accepted = 200 <= code && code < 300 || 400 <= code && code < 500 && code != 429;
      } finally {
         conn.disconnect();
      }

      return accepted;
   }

   /**
    * Parses the proto and copies each entry into a map keyed by name, choosing the value type from
    * the proto's value case. A value with no case set or an unrecognized case throws
    * CorruptionError, as does a proto that fails to parse. Every throwable is rethrown unchecked.
    */
   public static PreferencesMap readPreferences(FileInputStream fis) {
      try {
         PreferenceMapProto proto;
         try {
            proto = PreferenceMapProto.parseFrom(fis);
         } catch (ProtoParseException e) {
            throw new CorruptionError("Unable to parse preferences proto.", e);
         }

         // Entries are gathered in an instance created with false, and its map is then copied into
         // a new instance created with true for the return.
         PreferencesMap preferences = new PreferencesMap(false);
         preferences.checkNotFrozen();

         Map map = proto.getPreferencesMap();

         for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String name = (String) entry.getKey();
            PreferenceValue value = (PreferenceValue) entry.getValue();
            int valueCase = value.getValueCaseNumber();
            switch (valueCase == 0 ? -1 : ValueCaseMap.ordinals[ValueCaseIndex.toOrdinal(valueCase)]) {
            case -1:
               throw new CorruptionError("Value case is null.", null);
            case 1:
               preferences.putValue(new PreferenceKey(name), value.getBoolean());
               break;
            case 2:
               preferences.putValue(new PreferenceKey(name), value.getFloat());
               break;
            case 3:
               preferences.putValue(new PreferenceKey(name), value.getDouble());
               break;
            case 4:
               preferences.putValue(new PreferenceKey(name), value.getInteger());
               break;
            case 5:
               preferences.putValue(new PreferenceKey(name), value.getLong());
               break;
            case 6:
               preferences.putValue(new PreferenceKey(name), value.getString());
               break;
            case 7:
               preferences.putValue(new PreferenceKey(name), new LinkedHashSet<>(value.getStringSet().getStringsList()));
               break;
            case 8:
               PreferenceKey key = new PreferenceKey(name);
               ProtoBytes protoBytes = value.getBytes();
               int size = protoBytes.size();
               byte[] bytes;
               // Empty byte values share one empty array instead of allocating a new one each
               // time.
               if (size == 0) {
                  bytes = EmptyArrays.BYTES;
               } else {
                  bytes = new byte[size];
                  protoBytes.copyTo(bytes, size);
               }

               preferences.putValue(key, bytes);
               break;
            case 9:
               throw new CorruptionError("Value not set.", null);
            default:
               throw new UnmatchedBranchError();
            }
         }

         Map values = preferences.asMap();
         LinkedHashMap copy = new LinkedHashMap<>(values);
         return new PreferencesMap(copy, true);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Swallows IllegalArgumentException, IllegalStateException and NoSuchElementException from
    * unbinding, so repeated or stale unbinds do not propagate.
    */
   public void unbindSafely(Context context, TrackedConnection connection) {
      try {
         context.unbindService(connection);
      } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
      }

   }

   @Override
   public String[] getNames() {
      return NO_NAMES;
   }

   @Override
   public ByteBuffer encodeError(String errorCode, String errorMessage) {
      JSONArray array = new JSONArray().put("error").put(JsonValues.wrap(errorCode)).put(JSONObject.NULL).put(JsonValues.wrap(errorMessage));
      if (array == null) {
         return null;
      }
      Object wrapped = JsonValues.wrap(array);
      // If wrapping yields a plain String it is emitted as a quoted JSON string; otherwise the
      // value's JSON text is emitted.
      if (wrapped instanceof String) {
         return Utf8Codec.encode(JSONObject.quote((String) wrapped));
      }
      return Utf8Codec.encode(wrapped.toString());
   }

   @Override
   public MethodCall decodeCall(ByteBuffer data) {
      try {
         Object val = null;
         if (data != null) {
            String text = Utf8Codec.decode(data);
            JSONTokener tokener = new JSONTokener(text);
            val = tokener.nextValue();
            if (tokener.more()) {
               throw new IllegalArgumentException("Invalid JSON");
            }
         }
         if (val instanceof JSONObject) {
            JSONObject obj = (JSONObject) val;
            Object method = obj.get("method");
            Object arguments = obj.opt("args");
            if (arguments == JSONObject.NULL) {
               arguments = null;
            }
            if (method instanceof String) {
               return new MethodCall((String) method, arguments, 16, false);
            }
         }
         throw new IllegalArgumentException("Invalid method call: " + val);
      } catch (JSONException e) {
         throw new IllegalArgumentException("Invalid JSON", e);
      }
   }

   @Override
   public ByteBuffer encodeSuccess(Object result) {
      // Wraps the result as a one-element array.
      JSONArray array = new JSONArray().put(JsonValues.wrap(result));
      if (array == null) {
         return null;
      }
      Object wrapped = JsonValues.wrap(array);
      if (wrapped instanceof String) {
         return Utf8Codec.encode(JSONObject.quote((String) wrapped));
      }
      return Utf8Codec.encode(wrapped.toString());
   }

   @Override
   public StaticsBoundaryInterface getStatics() {
      throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
   }

   /**
    * Ignores every node; this instance takes no action.
    */
   public void onAccessibilityNode(AccessibilityNodeInfo node, NodeNavigator action) {
   }

   @Override
   public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
      throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
   }

   /**
    * Refuses to bind, logging a warning and returning false, when the intent names a component
    * whose package is marked stopped. An unknown package is still bound. On Android Q and later, a
    * non-null executor routes the bind through it; otherwise bindService is called with
    * auto-create, adjust-with-activity and include-capabilities flags.
    */
   public boolean bindTracked(Context context, String caller, Intent intent, TrackedConnection connection, Executor executor) {
      ComponentName component = intent.getComponent();
      checkStopped: {
         if (component != null) {
            String packageName = component.getPackageName();
            try {
               if ((PackageWrappers.of(context).context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) == 0) {
                  break checkStopped;
               }
            } catch (PackageManager.NameNotFoundException e) {
               break checkStopped;
            }

            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
         }
      }

      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && executor != null ? ContextBinding.bindWithExecutor(context, intent, executor, connection) : context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY | Context.BIND_INCLUDE_CAPABILITIES);
   }

   @Override
   public ByteBuffer encodeEvent(String kind, String domain, Object value) {
      JSONArray array = new JSONArray().put(kind).put(JsonValues.wrap(domain)).put(JsonValues.wrap(value));
      if (array == null) {
         return null;
      }
      Object wrapped = JsonValues.wrap(array);
      if (wrapped instanceof String) {
         return Utf8Codec.encode(JSONObject.quote((String) wrapped));
      }
      return Utf8Codec.encode(wrapped.toString());
   }

   @Override
   public Object decodeEnvelope(ByteBuffer data) {
      try {
         String text = Utf8Codec.decode(data);
         JSONTokener tokener = new JSONTokener(text);
         Object o = tokener.nextValue();
         if (tokener.more()) {
            throw new IllegalArgumentException("Invalid JSON");
         }

         if (o instanceof JSONArray) {
            JSONArray envelope = (JSONArray) o;
            if (envelope.length() == 1) {
               Object result = envelope.opt(0);
               if (result == JSONObject.NULL) {
                  return null;
               }

               return result;
            }

            if (envelope.length() == 3) {
               Object code = envelope.get(0);
               Object message = envelope.opt(1);
               if (message == JSONObject.NULL) {
                  message = null;
               }

               Object rawDetails = envelope.opt(2);
               Object details = null;
               if (rawDetails != JSONObject.NULL) {
                  details = rawDetails;
               }

               if (code instanceof String && (message == null || message instanceof String)) {
                  throw new ChannelError((String) code, (String) message, details);
               }
            }
         }

         throw new IllegalArgumentException("Invalid envelope: " + o);
      } catch (JSONException e) {
         throw new IllegalArgumentException("Invalid JSON", e);
      }
   }

   @Override
   public ByteBuffer encode(MethodCall call) {
      try {
         JSONObject object = new JSONObject();
         object.put("method", (String) call.first);
         object.put("args", JsonValues.wrap(call.second));
         Object wrapped = JsonValues.wrap(object);
         if (wrapped instanceof String) {
            return Utf8Codec.encode(JSONObject.quote((String) wrapped));
         } else {
            return Utf8Codec.encode(wrapped.toString());
         }
      } catch (JSONException e) {
         throw new IllegalArgumentException("Invalid JSON", e);
      }
   }

   @Override
   public void handleCall(MethodCall call, CallResult result) {
      result.success(null);
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
