/*
 * Static lookup data for safe-search redirection. targets maps exact search and video host names
 * to the host whose addresses should answer them. googleDomains matches the country variants that
 * a fixed map can't list. addressCache keeps resolved addresses by host, and it is a concurrent
 * map so several threads can read and fill it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/** Search and video hosts whose queries are answered with the addresses of their safe-search hosts. */
public final class SafeSearchHosts {
    public static final Map<String, String> targets = new HashMap<>();

    static {
        targets.put("bing.com", "strict.bing.com");
        targets.put("www.bing.com", "strict.bing.com");
        targets.put("duckduckgo.com", "safe.duckduckgo.com");
        targets.put("www.duckduckgo.com", "safe.duckduckgo.com");
        targets.put("youtube.com", "restrict.youtube.com");
        targets.put("www.youtube.com", "restrict.youtube.com");
        targets.put("m.youtube.com", "restrict.youtube.com");
        // The API hosts the video app uses get the same restricted host as the web site.
        targets.put("youtubei.googleapis.com", "restrict.youtube.com");
        targets.put("youtube.googleapis.com", "restrict.youtube.com");
        targets.put("www.youtube-nocookie.com", "restrict.youtube.com");
    }

    // Google's search hosts: google.com, www.google.de, www.google.co.uk, google.com.au ...
    public static final HostPattern googleDomains = new HostPattern("(www\\.)?google\\.(com?\\.)?[a-z]{2,3}");

    // Resolved safe-search addresses by host
    public static final ConcurrentHashMap<String, CacheEntry> addressCache = new ConcurrentHashMap<>();

    public static final class HostPattern {
        public final Pattern pattern;

        HostPattern(String regex) {
            this.pattern = Pattern.compile(regex);
        }
    }
}
