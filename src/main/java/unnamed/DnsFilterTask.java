/*
 * Runnable that does one of three jobs chosen by kind: it answers an intercepted DNS query, or it
 * relays one of two WebView client callbacks over a message channel. For a DNS query (kind 0) it
 * tries these outcomes in order. It blocks DoH hosts, block-listed names and keyword labels, then
 * redirects safe-search hosts to their target's IPv4 addresses, then blocks on the hashed n-gram
 * classifier's score, and otherwise forwards the query upstream. The answer is wrapped in an
 * IPv4/UDP packet and written to the shared output stream, and blocks update the BlockMonitor and
 * shared-preference counters. Checked exceptions escape run unchanged through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dralalio.engine.FilterVpnService;

import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DnsFilterTask implements Runnable {
    /**
     * Chooses the branch in run: 0 handles a DNS query, 1 a client certificate request, and any
     * other value a loading request. It also fixes how context, argument and sink are cast.
     */
    public final int kind;
    /**
     * For kind 0 these three are the VPN service, the parsed query and the tunnel output stream;
     * for the other kinds they are the client proxy, the WebView and the request.
     */
    public final Object context;
    public final Object argument;
    public final Object sink;

    public DnsFilterTask(Object context, Object argument, Object sink, int kind) {
        this.kind = kind;
        this.context = context;
        this.argument = argument;
        this.sink = sink;
    }

    @Override
    public final void run() {
        // Any Throwable from a branch, including checked I/O errors from writing the answer, is
        // rethrown unchanged by sneakyThrow.
        try {
            switch (this.kind) {
                case 0: {
                    FilterVpnService service = (FilterVpnService) this.context;
                    DnsPacket query = (DnsPacket) this.argument;
                    FileOutputStream output = (FileOutputStream) this.sink;
                    // A null filter skips the block checks, but safe search, the classifier and
                    // forwarding still run.
                    AdultContentFilter filter = service.resolver;
                    byte[] response;
                    // Labeled blocks route control. Breaking out of blockDomain builds a blocked
                    // answer, breaking out of skipFilter goes on to safe search, and breaking out
                    // of respond jumps straight to sending whatever is in response.
                    respond: {
                        skipFilter: {
                            if (filter != null) {
                                String domain = query.queryName;
                                blockDomain: {
                                    // A DoH host skips the lists and keywords and goes straight to
                                    // the blocked answer, and the block counters are not bumped
                                    // for it.
                                    if (!AdultContentFilter.containsDohHost(domain)) {
                                        // Allow-listed suffixes bypass the filter
                                        DomainSuffixGenerator allowedGenerator = new DomainSuffixGenerator(domain, null);
                                        GeneratorIterator allowedSuffixes = new GeneratorIterator();
                                        // Every string the generator yields is checked against
                                        // allowedDomains first. One hit ends filtering for this
                                        // query, so an allowed entry wins over any block entry for
                                        // the same name.
                                        allowedSuffixes.nextStep = CoroutineIntrinsics.createCoroutineUnintercepted(
                                                allowedGenerator, allowedSuffixes, allowedSuffixes);
                                        while (allowedSuffixes.hasNext()) {
                                            String suffix = (String) allowedSuffixes.next();
                                            if (filter.allowedDomains.contains(suffix)) {
                                                break skipFilter;
                                            }
                                        }
                                        DomainSuffixGenerator blockedGenerator = new DomainSuffixGenerator(domain, null);
                                        GeneratorIterator blockedSuffixes = new GeneratorIterator();
                                        blockedSuffixes.nextStep = CoroutineIntrinsics.createCoroutineUnintercepted(
                                                blockedGenerator, blockedSuffixes, blockedSuffixes);
                                        while (blockedSuffixes.hasNext()) {
                                            String suffix = (String) blockedSuffixes.next();
                                            if (filter.blockedDomains.contains(suffix)) {
                                                break blockDomain;
                                            }
                                            // The binary search needs blockedHashes sorted
                                            // ascending; a hash hit blocks just like an exact name
                                            // in blockedDomains.
                                            long[] hashes = filter.blockedHashes;
                                            long hash = DomainHashing.hash(suffix);
                                            if (Arrays.binarySearch(hashes, 0, hashes.length, hash) >= 0) {
                                                break blockDomain;
                                            }
                                        }
                                        // Every part of the domain except the last one
                                        List parts = StringHelpers.split(domain, new char[]{'.'});
                                        // The count is clamped so a lone label gives zero. For
                                        // example "ads.example.com" splits into three parts, count
                                        // 2, labels ads and example, so the last label is never
                                        // keyword-checked.
                                        int count = parts.size() - 1;
                                        if (count < 0) {
                                            count = 0;
                                        }
                                        if (count >= 0) {
                                            List labels;
                                            if (count == 0) {
                                                labels = Collections.emptyList();
                                            } else if (count >= parts.size()) {
                                                labels = new ArrayList<>(parts);
                                            } else if (count != 1) {
                                                // Copies the first count parts; for "a.b.c.d" count
                                                // 3 gives a, b and c.
                                                ArrayList taken = new ArrayList<>(count);
                                                Iterator iterator = parts.iterator();
                                                int takenCount = 0;
                                                while (iterator.hasNext()) {
                                                    taken.add(iterator.next());
                                                    if (++takenCount == count) {
                                                        break;
                                                    }
                                                }
                                                int size = taken.size();
                                                if (size != 0) {
                                                    if (size != 1) {
                                                        labels = taken;
                                                    } else {
                                                        labels = Collections.singletonList(taken.get(0));
                                                    }
                                                } else {
                                                    labels = Collections.emptyList();
                                                }
                                            } else {
                                                if (parts.isEmpty()) {
                                                    throw new NoSuchElementException("List is empty.");
                                                }
                                                labels = Collections.singletonList(parts.get(0));
                                            }
                                            // A single-label name has no labels to test and passes
                                            // on to safe search.
                                            if (labels.isEmpty()) {
                                                break skipFilter;
                                            }
                                            // A label containing a keyword is blocked unless it also contains one of its exceptions
                                            for (String label : (List<String>) labels) {
                                                Map keywords = AdultContentFilter.keywordExceptions;
                                                if (keywords.isEmpty()) {
                                                    continue;
                                                }
                                                entries: for (Map.Entry entry : (Set<Map.Entry>) keywords.entrySet()) {
                                                    String keyword = (String) entry.getKey();
                                                    List exceptions = (List) entry.getValue();
                                                    if (label.contains(keyword)) {
                                                        // An empty exception list means the keyword always
                                                        // blocks.
                                                        if (exceptions != null && exceptions.isEmpty()) {
                                                            break blockDomain;
                                                        }
                                                        Iterator iterator = exceptions.iterator();
                                                        while (iterator.hasNext()) {
                                                            if (label.contains((String) iterator.next())) {
                                                                // An exception match clears only this keyword; later
                                                                // keywords are still tested against the same label.
                                                                continue entries;
                                                            }
                                                        }
                                                        break blockDomain;
                                                    }
                                                }
                                            }
                                            // No label tripped a keyword, so the name is allowed.
                                            break skipFilter;
                                        }
                                        ArgumentChecks.fail("Requested element count ", count, " is less than zero.");
                                        return;
                                    }
                                }
                                // Blocks other than DoH hosts add to today's count and the running
                                // total before the blocked answer is built.
                                if (!AdultContentFilter.containsDohHost(query.queryName)) {
                                    BlockMonitor.KIND_THIRTEEN.recordBlockedToday(service);
                                    BlockMonitor.recordBlock(service);
                                }
                                // Keyword, list, hash and DoH blocks all share this answer, built
                                // from the query with no addresses.
                                response = BlockMonitor.buildResponsePacket(query, null, 10);
                                break respond;
                            }
                        }
                        String host = query.queryName;
                        // For the safe-search redirect, an exact host entry wins. Otherwise any
                        // host matching the googleDomains pattern is pointed at the forced
                        // safe-search host.
                        String target = (String) SafeSearchHosts.targets.get(host);
                        if (target == null) {
                            if (SafeSearchHosts.googleDomains.pattern.matcher(host).matches()) {
                                target = "forcesafesearch.google.com";
                            }
                        }
                        if (target != null) {
                            List addresses;
                            resolved: {
                                // Only queryType 1 (A records) gets addresses; any other type is
                                // answered with an empty address list.
                                if (query.queryType == 1) {
                                    long now = System.currentTimeMillis();
                                    ConcurrentHashMap cache = SafeSearchHosts.addressCache;
                                    CacheEntry cached = (CacheEntry) cache.get(target);
                                    // Cached addresses are reused until expiresAt, one hour after
                                    // they were resolved.
                                    if (cached != null && cached.expiresAt > now) {
                                        addresses = cached.addresses;
                                        break resolved;
                                    }
                                    try {
                                        // A lookup failure yields an empty list, which is not
                                        // cached, so the next query for this target retries the
                                        // lookup.
                                        InetAddress[] allByName = InetAddress.getAllByName(target);
                                        ArrayList ipv4 = new ArrayList<>();
                                        for (InetAddress address : allByName) {
                                            // Only IPv4 addresses are kept, since only A queries
                                            // reach here.
                                            if (address instanceof Inet4Address) {
                                                ipv4.add(address);
                                            }
                                        }
                                        ArrayList rawAddresses = new ArrayList<>(CollectionSizes.capacityFor(ipv4));
                                        addresses = rawAddresses;
                                        int size = ipv4.size();
                                        int index = 0;
                                        while (index < size) {
                                            Object address = ipv4.get(index);
                                            index++;
                                            rawAddresses.add(((Inet4Address) address).getAddress());
                                        }
                                    } catch (Exception e) {
                                        addresses = Collections.emptyList();
                                    }
                                    if (!addresses.isEmpty()) {
                                        // Only non-empty results are cached, for 3600000 ms (one
                                        // hour).
                                        cache.put(target, new CacheEntry(addresses, now + 3600000L));
                                    }
                                } else {
                                    addresses = Collections.emptyList();
                                }
                            }
                            response = BlockMonitor.buildResponsePacket(query, addresses, 12);
                        } else {
                            String name = query.queryName;
                            // The classifier runs only for dotted names outside .arpa and .local,
                            // and only while the ai_enabled preference is on (default true).
                            if (name.indexOf('.') >= 0 && !name.endsWith(".arpa") && !name.endsWith(".local")
                                    && service.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getBoolean("ai_enabled", true)) {
                                AiClassifier classifier = service.classifier;
                                if (classifier != null) {
                                    String cleanDomain = query.queryName;
                                    if (cleanDomain.startsWith("www.")) {
                                        cleanDomain = cleanDomain.substring(4);
                                    }
                                    Boolean cachedVerdict;
                                    // verdicts is guarded by its own monitor for both reads and
                                    // writes.
                                    synchronized (classifier.verdicts) {
                                        cachedVerdict = (Boolean) classifier.verdicts.get(cleanDomain);
                                    }
                                    boolean isAiBlocked;
                                    if (cachedVerdict == null) {
                                        String candidate = cleanDomain;
                                        // Walks up parent names, and a hash hit in knownHashes
                                        // marks the domain as not blocked. For example
                                        // a.b.example.com tries a.b.example.com, then
                                        // b.example.com, then example.com, and stops there because
                                        // the next candidate would hold no dot.
                                        while (true) {
                                            long[] knownHashes = classifier.knownHashes;
                                            long hash = DomainHashing.hash(candidate);
                                            if (Arrays.binarySearch(knownHashes, 0, knownHashes.length, hash) < 0) {
                                                int dot = candidate.indexOf('.');
                                                if (dot >= 0) {
                                                    dot++;
                                                    if (candidate.indexOf('.', dot) >= 0) {
                                                        candidate = candidate.substring(dot);
                                                        continue;
                                                    }
                                                }
                                                // No known name or parent was found, so the name is
                                                // scored, starting from bias.
                                                float score = classifier.bias;
                                                ArrayList features = new ArrayList<>(64);
                                                // Character n-grams (n = 3..5) of the anchored domain
                                                String anchored = "^" + cleanDomain + "$";
                                                // For "^ab.c$" (length 6), n = 3, 4 and 5 give 4, 3
                                                // and 2 grams. An anchored string shorter than n
                                                // yields none for that n.
                                                for (int n = 3; n < 6; n++) {
                                                    int last = anchored.length() - n;
                                                    if (last >= 0) {
                                                        int start = 0;
                                                        while (true) {
                                                            features.add(anchored.substring(start, start + n));
                                                            if (start == last) {
                                                                break;
                                                            }
                                                            start++;
                                                        }
                                                    }
                                                }
                                                // Each non-empty dot-separated label is added as a
                                                // whole-word feature after the n-grams; "ab.c" adds
                                                // ab and c, for 11 features in all.
                                                Iterable parts = StringHelpers.split(cleanDomain, new char[]{'.'});
                                                ArrayList nonEmptyParts = new ArrayList<>();
                                                for (Object part : parts) {
                                                    if (((String) part).length() > 0) {
                                                        nonEmptyParts.add(part);
                                                    }
                                                }
                                                int size = nonEmptyParts.size();
                                                int index = 0;
                                                while (index < size) {
                                                    Object part = nonEmptyParts.get(index);
                                                    index++;
                                                    features.add(part);
                                                }
                                                if (!features.isEmpty()) {
                                                    // The weight sum is scaled by 1/sqrt(feature count)
                                                    // and by scale; 11 features give a factor of about
                                                    // 0.3015.
                                                    float norm = 1.0F / (float) Math.sqrt((float) features.size());
                                                    Iterator iterator = features.iterator();
                                                    float sum = 0.0F;
                                                    while (iterator.hasNext()) {
                                                        Object feature = iterator.next();
                                                        byte[] bytes = ((String) feature).getBytes(StandardCharsets.UTF_8);
                                                        // FNV-1a hash selects the weight and its sign
                                                        int featureHash = -2128831035;
                                                        for (byte b : bytes) {
                                                            featureHash = 16777619 * (b & 0xff ^ featureHash);
                                                        }
                                                        // The top bit sets the sign and the bits kept by
                                                        // mask select the weight, so two features sharing a
                                                        // slot can cancel rather than always adding.
                                                        float sign = featureHash < 0 ? -1.0F : 1.0F;
                                                        sum += classifier.weights[classifier.mask & featureHash] * sign;
                                                    }
                                                    score += sum * norm * classifier.scale;
                                                }
                                                // The domain is blocked only when the score is
                                                // strictly above threshold.
                                                isAiBlocked = score > classifier.threshold;
                                            } else {
                                                // A known domain or known parent is never blocked by
                                                // the classifier.
                                                isAiBlocked = false;
                                            }
                                            synchronized (classifier.verdicts) {
                                                // The verdict is cached under the www-stripped name
                                                // however it was reached; break leaves the parent
                                                // walk.
                                                classifier.verdicts.put(cleanDomain, isAiBlocked);
                                                break;
                                            }
                                        }
                                    } else {
                                        isAiBlocked = cachedVerdict;
                                    }
                                    if (isAiBlocked) {
                                        BlockMonitor monitor = BlockMonitor.KIND_THIRTEEN;
                                        monitor.recordBlockedToday(service);
                                        // Holding the monitor makes the read and increment of
                                        // ai_blocked one step relative to other code locking the
                                        // same monitor.
                                        synchronized (monitor) {
                                            service.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit()
                                                    .putLong("ai_blocked",
                                                    service.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("ai_blocked", 0L)
                                                    + 1L).apply();
                                        }
                                        BlockMonitor.recordBlock(service);
                                        response = BlockMonitor.buildResponsePacket(query, null, 10);
                                        break respond;
                                    }
                                }
                            }
                            // Forward the query to the upstream servers until one answers
                            for (String server : (List<String>) FilterVpnService.safeDnsServers) {
                                DatagramSocket socket;
                                try {
                                    // A socket that cannot be created skips to the next server.
                                    socket = new DatagramSocket();
                                } catch (Exception e) {
                                    continue;
                                }
                                try {
                                    // protect keeps this socket's traffic outside the VPN, so the
                                    // forwarded query does not loop back through this service.
                                    service.protect(socket);
                                    // Each server gets 3 s to reply; a timeout throws and moves on
                                    // to the next server.
                                    socket.setSoTimeout(3000);
                                    byte[] payload = query.payload;
                                    socket.send(new DatagramPacket(payload, payload.length, InetAddress.getByName(server),
                                            53));
                                    // Answers longer than 4096 bytes are cut to the buffer, and
                                    // the copy keeps only the bytes received.
                                    byte[] buffer = new byte[4096];
                                    DatagramPacket packet = new DatagramPacket(buffer, 4096);
                                    socket.receive(packet);
                                    response = Arrays.copyOf(buffer, packet.getLength());
                                } catch (Throwable failure) {
                                    try {
                                        // Any failure closes the socket and rethrows, and the
                                        // Exception catch then tries the next server.
                                        Checks.closeAfterFailure(socket, failure);
                                        throw failure;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                                // A successful close ends the search. If close throws, that server
                                // counts as failed and the loop continues.
                                try {
                                    socket.close();
                                    break respond;
                                } catch (Exception e) {
                                }
                            }
                            // Every server failed, so response stays null and no answer is
                            // written.
                            response = null;
                        }
                    }
                    if (response != null) {
                        // IPv4 header (20 bytes) and UDP header (8 bytes) in front of the DNS answer
                        int totalLength = response.length + 28;
                        ByteBuffer buffer = ByteBuffer.allocate(totalLength);
                        // 69 is 0x45: version 4 and a header length of 5 words (20 bytes).
                        buffer.put((byte) 69);
                        buffer.put((byte) 0);
                        buffer.putShort((short) totalLength);
                        buffer.putShort((short) 0);
                        // 16384 is 0x4000, the Don't Fragment flag with offset 0; TTL 64 and
                        // protocol 17 (UDP) follow.
                        buffer.putShort((short) 16384);
                        buffer.put((byte) 64);
                        buffer.put((byte) 17);
                        // The checksum starts at 0 and is filled in once the header is complete.
                        buffer.putShort((short) 0);
                        // Addresses and ports are swapped from the query so the reply goes back to
                        // the asker.
                        buffer.put(query.destinationAddress);
                        buffer.put(query.sourceAddress);
                        buffer.putShort((short) query.destinationPort);
                        buffer.putShort((short) query.sourcePort);
                        // The UDP length covers its 8-byte header plus the answer; a zero UDP
                        // checksum means none under IPv4.
                        buffer.putShort((short) (response.length + 8));
                        buffer.putShort((short) 0);
                        buffer.put(response);
                        byte[] datagram = buffer.array();
                        // IPv4 header checksum
                        int sum = 0;
                        // Ones' complement sum of the ten 16-bit header words, where the zeroed
                        // checksum field adds nothing.
                        for (int index = 0; index < 20; index += 2) {
                            sum += (datagram[index] & 0xff) << 8 | datagram[index + 1] & 0xff;
                        }
                        // Carries above bit 15 are folded back in until the sum fits 16 bits, then
                        // the sum is inverted; for example 0x2A3B5 folds to 0xA3B7.
                        while (true) {
                            int carry = sum >> 16;
                            if (carry == 0) {
                                break;
                            }
                            sum = (sum & 0xffff) + carry;
                        }
                        int checksum = ~sum & 0xffff;
                        datagram[10] = (byte) (checksum >> 8);
                        datagram[11] = (byte) checksum;
                        // Writes are serialized on the shared stream so concurrent tasks never
                        // interleave two packets.
                        synchronized (output) {
                            output.write(datagram);
                            return;
                        }
                    }
                    return;
                }
                // Sends the client, WebView and certificate request over the message channel only
                // if the client is in the instance manager. Otherwise it reports the
                // missing-instance error and sends nothing.
                case 1: {
                    WebViewClientProxy client = (WebViewClientProxy) this.context;
                    WebView view = (WebView) this.argument;
                    ClientCertRequest request = (ClientCertRequest) this.sink;
                    WebViewClientApi api = client.api;
                    ResultCallback callback = new ResultCallback(16);
                    PigeonRegistrar registrar = api.registrar;
                    if (registrar.instanceManager.containsInstance(client)) {
                        Messenger messenger = registrar.messenger;
                        PigeonCodec codec = registrar.getCodec();
                        ReplyChannel channel = new ReplyChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, 2);
                        channel.send(Arrays.asList(client, view, request), new ReplyCallback(7, callback));
                    } else {
                        MessageFormatter.report(new PigeonError("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", ""));
                    }

                    return;
                }
                // Works like kind 1 but for the requestLoading callback; every kind other than 0
                // and 1 lands here.
                default: {
                    WebViewClientProxy client = (WebViewClientProxy) this.context;
                    WebView view = (WebView) this.argument;
                    WebResourceRequest request = (WebResourceRequest) this.sink;
                    WebViewClientApi api = client.api;
                    ResultCallback callback = new ResultCallback(20);
                    PigeonRegistrar registrar = api.registrar;
                    if (registrar.instanceManager.containsInstance(client)) {
                        Messenger messenger = registrar.messenger;
                        PigeonCodec codec = registrar.getCodec();
                        ReplyChannel channel = new ReplyChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, 2);
                        channel.send(Arrays.asList(client, view, request), new ReplyCallback(8, callback));
                    } else {
                        MessageFormatter.report(new PigeonError("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", ""));
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
