package unnamed;

import java.util.Map;
import java.util.Set;

/**
 * Adult content filter with keyword rules and a list of DNS-over-HTTPS hosts.
 */
public final class AdultContentFilter {

    /**
     * Kept by reference, not copied, so later changes the caller makes to this array show up here.
     */
    public final long[] blockedHashes;

    /**
     * Kept by reference, not copied; later changes the caller makes to the set show up here.
     */
    public final Set<String> allowedDomains;

    public final Set<String> blockedDomains;

    // Known DNS-over-HTTPS provider hosts
    public static final Set<String> dohHosts = CollectionUtils.setOf(new String[]{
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
    });

    // Category Map: keyword to the words that contain it but are not matches
    public static final Map keywordExceptions = MapUtils.mapOf(new CategoryRule[]{
        new CategoryRule("porn",    CollectionUtils.listOf("odpornosc")),
        new CategoryRule("xxx",     CollectionUtils.listOf("xxxlutz")),
        new CategoryRule("hentai",  CollectionUtils.listOf("shentai")),
        new CategoryRule("xvideo",  ListUtils.listOf(new String[]{"nflxvideo", "jeuxvideo", "boxvideo"})),
        new CategoryRule("xnxx",    EmptyListSingleton.INSTANCE),
        new CategoryRule("nsfw",    EmptyListSingleton.INSTANCE),
        new CategoryRule("camgirl", EmptyListSingleton.INSTANCE),
        new CategoryRule("erotic",  EmptyListSingleton.INSTANCE),
        new CategoryRule("fuck",    EmptyListSingleton.INSTANCE),
        new CategoryRule("milf",    ListUtils.listOf(new String[]{"milford", "emilfrey", "milfoil"})),
        new CategoryRule("nudes",   CollectionUtils.listOf("nudestix")),
        new CategoryRule("boobs",   EmptyListSingleton.INSTANCE),
        new CategoryRule("bigboob", EmptyListSingleton.INSTANCE),
        new CategoryRule("sextape", EmptyListSingleton.INSTANCE),
        new CategoryRule("freesex", EmptyListSingleton.INSTANCE),
        new CategoryRule("sexvideo",EmptyListSingleton.INSTANCE),
        new CategoryRule("sexcams", EmptyListSingleton.INSTANCE),
        new CategoryRule("pussy",   EmptyListSingleton.INSTANCE),
        new CategoryRule("bdsm",    CollectionUtils.listOf("bdsmovement")),
        new CategoryRule("callgirl",EmptyListSingleton.INSTANCE),
        new CategoryRule("onlyfan", EmptyListSingleton.INSTANCE),
        new CategoryRule("blowjob", EmptyListSingleton.INSTANCE),
        new CategoryRule("handjob", EmptyListSingleton.INSTANCE),
        new CategoryRule("cumshot", EmptyListSingleton.INSTANCE),
        new CategoryRule("creampie",EmptyListSingleton.INSTANCE),
        new CategoryRule("gangbang",EmptyListSingleton.INSTANCE),
        new CategoryRule("camwhore",EmptyListSingleton.INSTANCE),
        new CategoryRule("shemale", EmptyListSingleton.INSTANCE),
        new CategoryRule("stepmom", EmptyListSingleton.INSTANCE),
        new CategoryRule("stepsis", EmptyListSingleton.INSTANCE),
        new CategoryRule("horny",   EmptyListSingleton.INSTANCE),
        new CategoryRule("hookup",  EmptyListSingleton.INSTANCE)
    });


    /**
     * Nothing is checked or copied: null arguments are stored as given.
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
        HostCandidates candidates = new HostCandidates(uri, null);
        // Lazily iterates the parts yielded by the candidate generator
        SequenceIterator iterator = new SequenceIterator();
        // The generator is created unstarted, with the iterator as both receiver and completion,
        // so each hasNext() runs it only until the next part is yielded.
        iterator.nextStep = CoroutineIntrinsics.createCoroutineUnintercepted(candidates, iterator, iterator);
        while (iterator.hasNext()) {
            String part = (String) iterator.next();
            // Exact string lookup: a part matches only if it equals a listed host, so a subdomain
            // or a different letter case needs its own yielded part.
            if (dohHosts.contains(part)) {
                // Returns at the first match, so later parts are never generated.
                return true;
            }
        }
        // Also reached when the generator yields no parts at all.
        return false;
    }
}
