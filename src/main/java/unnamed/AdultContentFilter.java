/*
 * Holds the data for an adult content filter: a hash array plus allowed and blocked domain sets
 * supplied by the caller, a fixed set of DNS-over-HTTPS hosts, and a keyword map whose entries
 * list longer words that contain a keyword but are not to count as matches. The only logic here is
 * containsDohHost. It derives host candidates from a string, walks them lazily, and stops at the
 * first candidate found in dohHosts. The instance fields are only stored here and are not read by
 * any code in this class.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adult content filter with keyword rules and a list of DNS-over-HTTPS hosts.
 */
public final class AdultContentFilter {

    /**
     * Kept exactly as passed in. Nothing here sorts, copies or checks the array, so any ordering a
     * lookup relies on must come from the caller.
     */
    public final long[] blockedHashes;

    /**
     * Same reference the caller passed, so later changes the caller makes to the set show through
     * here.
     */
    public final Set<String> allowedDomains;

    public final Set<String> blockedDomains;

    // Known DNS-over-HTTPS provider hosts
    public static final Set<String> dohHosts = new LinkedHashSet<>(Arrays.asList(new String[]{
        "cloudflare-dns.com", "one.one.one.one",
        "dns.google", "dns.google.com",
        "dns.quad9.net", "dns9.quad9.net", "dns10.quad9.net", "dns11.quad9.net",
        "doh.opendns.com", "dns.opendns.com", "doh.familyshield.opendns.com",
        "nextdns.io",
        "adguard-dns.com", "adguard-dns.io", "dns.adguard.com",
        "doh.cleanbrowsing.org",
        "dns.sb", "doh.sb", "dot.sb",
        "dns.mullvad.net", "doh.mullvad.net",
        "freedns.controld.com", "dns.controld.com",
        "dns0.eu",
        "doh.libredns.gr",
        "dns.alidns.com",
        "doh.pub", "dot.pub",
        "doh.360.cn",
        "dns.twnic.tw",
        "ordns.he.net",
        "dns.switch.ch",
        "doh.ffmuc.net",
        "dns.brahma.world",
        "doh.applied-privacy.net",
        "dns.digitale-gesellschaft.ch",
        "dns.njal.la",
        "doh.dns.apple.com",
        "use-application-dns.net"
    }));

    // Category Map: keyword to the words that contain it but are not matches
    public static final Map keywordExceptions = MapUtils.mapOf(new CategoryRule[]{
        new CategoryRule("porn",    Collections.singletonList("odpornosc")),
        new CategoryRule("xxx",     Collections.singletonList("xxxlutz")),
        new CategoryRule("hentai",  Collections.singletonList("shentai")),
        new CategoryRule("xvideo",  Arrays.asList(new String[]{"nflxvideo", "jeuxvideo", "boxvideo"})),
        new CategoryRule("xnxx",    Collections.emptyList()),
        new CategoryRule("nsfw",    Collections.emptyList()),
        new CategoryRule("camgirl", Collections.emptyList()),
        new CategoryRule("erotic",  Collections.emptyList()),
        new CategoryRule("fuck",    Collections.emptyList()),
        new CategoryRule("milf",    Arrays.asList(new String[]{"milford", "emilfrey", "milfoil"})),
        new CategoryRule("nudes",   Collections.singletonList("nudestix")),
        new CategoryRule("boobs",   Collections.emptyList()),
        new CategoryRule("bigboob", Collections.emptyList()),
        new CategoryRule("sextape", Collections.emptyList()),
        new CategoryRule("freesex", Collections.emptyList()),
        new CategoryRule("sexvideo",Collections.emptyList()),
        new CategoryRule("sexcams", Collections.emptyList()),
        new CategoryRule("pussy",   Collections.emptyList()),
        new CategoryRule("bdsm",    Collections.singletonList("bdsmovement")),
        new CategoryRule("callgirl",Collections.emptyList()),
        new CategoryRule("onlyfan", Collections.emptyList()),
        new CategoryRule("blowjob", Collections.emptyList()),
        new CategoryRule("handjob", Collections.emptyList()),
        new CategoryRule("cumshot", Collections.emptyList()),
        new CategoryRule("creampie",Collections.emptyList()),
        new CategoryRule("gangbang",Collections.emptyList()),
        new CategoryRule("camwhore",Collections.emptyList()),
        new CategoryRule("shemale", Collections.emptyList()),
        new CategoryRule("stepmom", Collections.emptyList()),
        new CategoryRule("stepsis", Collections.emptyList()),
        new CategoryRule("horny",   Collections.emptyList()),
        new CategoryRule("hookup",  Collections.emptyList())
    });


    /**
     * Stores all three references directly, with no copies and no null checks, so a null argument
     * is kept as null.
     */
    public AdultContentFilter(long[] blockedHashes, Set<String> allowedDomains, Set<String> blockedDomains) {
        this.blockedHashes = blockedHashes;
        this.allowedDomains = allowedDomains;
        this.blockedDomains = blockedDomains;
    }

    /**
     * Checks if any part produced from the given string is a known DoH (DNS-over-HTTPS) host.
     */
    public static boolean containsDohHost(String uri) {
        // Produces the candidate parts derived from the string. The iterator below pulls them one
        // at a time rather than building a full list first.
        HostCandidates candidates = new HostCandidates(uri, null);
        // Lazily iterates the parts yielded by the candidate generator
        SequenceIterator iterator = new SequenceIterator();
        // The iterator serves as both the generator's receiver and its completion, and nextStep is
        // the step it resumes to compute the next part.
        iterator.nextStep = CoroutineIntrinsics.createCoroutineUnintercepted(candidates, iterator, iterator);
        // Each hasNext call runs the generator only until it yields its next part. Returning on a
        // match therefore leaves the remaining candidates ungenerated.
        while (iterator.hasNext()) {
            String part = (String) iterator.next();
            // Set.contains compares whole strings exactly and is case-sensitive, so a part matches
            // only if it equals an entry character for character; a longer host merely ending in a
            // listed one does not match at this step.
            if (dohHosts.contains(part)) {
                return true;
            }
        }
        // Also reached when the generator yields no parts at all.
        return false;
    }
}
