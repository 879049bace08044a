package unnamed;

import android.app.PendingIntent;
import android.content.Context;

import com.dralalio.engine.FilterVpnService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public final class Util {
    public static void checkNotNull(PendingIntent pendingIntent) {
        Objects.requireNonNull(pendingIntent);
    }

    /** The filter from the shipped lists: blocked_hashes.txt, allowed_domains.txt, blocked_domains.txt. */
    public static AdultContentFilter createResolver(FilterVpnService service) throws IOException {
        return new AdultContentFilter(readHashes(service, "blocked_hashes.txt"),
                new HashSet<>(readLines(service, "allowed_domains.txt")),
                new HashSet<>(readLines(service, "blocked_domains.txt")));
    }

    /** The integer system property name, or defaultValue when it is not set; mask is not used. */
    public static int systemProp(int defaultValue, String name, int mask) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    // The non-empty lines of an asset
    static List<String> readLines(Context context, String asset) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    // An asset of decimal 64-bit hashes, one a line, in ascending order
    static long[] readHashes(Context context, String asset) throws IOException {
        List<String> lines = readLines(context, asset);
        long[] hashes = new long[lines.size()];
        for (int i = 0; i < hashes.length; i++) {
            hashes[i] = Long.parseLong(lines.get(i));
        }
        return hashes;
    }
}
