/*
 * Runs FilterVpnService with its tunnel and checks the DNS replies it writes back. Names the
 * filter blocks get rcode 3 with no answers and are counted in the "dralalio" preferences; other
 * names are forwarded to the loopback resolver, and the search hosts are answered from the seeded
 * SafeSearchHosts cache. One test takes a reply apart byte by byte, and the last one checks which
 * malformed packets parseDnsPacket turns away.
 */
package com.dralalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.dralalio.engine.FilterVpnService;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import unnamed.BlockMonitor;
import unnamed.CacheEntry;
import unnamed.DnsPacket;
import unnamed.SafeSearchHosts;

/** Queries through the tunnel to the service's own filter, and the packets it reads and writes. */
@RunWith(RobolectricTestRunner.class)
public class DnsFilterTest {
    /**
     * A new service is started before each test and destroyed after it.
     */
    private ServiceController<FilterVpnService> vpn;

    @Before
    public void startVpn() throws Exception {
        LoopbackDns.start();
        // Seeds the address cache for the two safe-search hosts; the redirected answers below
        // return these addresses, so no lookup leaves the process.
        SafeSearchHosts.addressCache.put("strict.bing.com",
                new CacheEntry(List.of(new byte[]{(byte) 204, 79, (byte) 197, (byte) 220}), Long.MAX_VALUE));
        SafeSearchHosts.addressCache.put("forcesafesearch.google.com",
                new CacheEntry(List.of(new byte[]{(byte) 216, (byte) 239, 38, 120}), Long.MAX_VALUE));
        // startCommand brings up the tunnel that TunDevice writes queries into.
        vpn = Robolectric.buildService(FilterVpnService.class).create().startCommand(0, 1);
    }

    @After
    public void stopVpn() throws Exception {
        vpn.destroy();
        // wakes the tunnel reader, so that it sees it was stopped
        TunDevice.send(new byte[1]);
    }

    /**
     * Passes no record type; the answers show that an address query is sent.
     */
    private static String dns(String name) throws Exception {
        return TunDevice.dns(name, null);
    }

    @Test
    public void blocksAndCountsThem() throws Exception {
        // A blocked name gets rcode 3 and an empty answer list.
        assertEquals("www.freeporn.net -> rcode=3 []", dns("www.freeporn.net"));
        assertEquals("www.chaturbate.com -> rcode=3 []", dns("www.chaturbate.com"));
        assertEquals("videos.site.xxx -> rcode=3 []", dns("videos.site.xxx"));
        assertEquals("hotsexchat.net -> rcode=3 []", dns("hotsexchat.net"));
        // DNS-over-HTTPS hosts are refused but not counted
        assertEquals("dns.google -> rcode=3 []", dns("dns.google"));
        SharedPreferences prefs = vpn.get().getSharedPreferences("dralalio", 0);
        // Four were counted; dns.google was refused but not counted.
        assertEquals(4, prefs.getInt("blocked_today", 0));
        assertEquals(4, prefs.getLong("blocked_total", 0));
        // Only one of the four counts as AI-blocked; hotsexchat.net is the one, since it passes
        // once ai_enabled is off.
        assertEquals(1, prefs.getLong("ai_blocked", 0));
    }

    @Test
    public void passesRedirectsAndForwards() throws Exception {
        // a packet that is not DNS is dropped: the first answer is the query's
        TunDevice.send(new byte[]{0x45, 0, 0, 40, 0, 0, 0, 0, 64, 6});
        // Forwarded names get the loopback resolver's address, including names that merely contain
        // words or suffixes from blocked names.
        assertEquals("example.org -> rcode=0 [192.0.2.1]", dns("example.org"));
        assertEquals("gardentools.com -> rcode=0 [192.0.2.1]", dns("gardentools.com"));
        assertEquals("shop.xxxlutz.de -> rcode=0 [192.0.2.1]", dns("shop.xxxlutz.de"));
        assertEquals("forum.yourbrainonporn.com -> rcode=0 [192.0.2.1]", dns("forum.yourbrainonporn.com"));
        // The search hosts are redirected to the cached addresses seeded in startVpn.
        assertEquals("www.bing.com -> rcode=0 [204.79.197.220]", dns("www.bing.com"));
        assertEquals("www.google.co.uk -> rcode=0 [216.239.38.120]", dns("www.google.co.uk"));
        // An AAAA query for a redirected host gets rcode 0 with no answers.
        assertEquals("www.bing.com -> rcode=0 []", TunDevice.dns("www.bing.com", "AAAA"));
        // commit writes synchronously, so the service sees the change before the next query.
        vpn.get().getSharedPreferences("dralalio", 0).edit().putBoolean("ai_enabled", false).commit();
        assertEquals("hotsexchat.net -> rcode=0 [192.0.2.1]", dns("hotsexchat.net"));
        // Forwarded and redirected queries add nothing to blocked_total.
        assertEquals(0, vpn.get().getSharedPreferences("dralalio", 0).getLong("blocked_total", 0));
    }

    @Test
    public void replyHeaderAddressesAndChecksum() throws Exception {
        // Query type 1 with id 0x1234.
        byte[] reply = TunDevice.exchange(TunDevice.query("www.bing.com", 1, 0x1234));
        ByteBuffer in = ByteBuffer.wrap(reply);
        assertEquals(0x45, reply[0]);
        assertEquals(reply.length, in.getShort(2));
        assertEquals(17, reply[9]);
        // The eight address bytes are the source and destination addresses the reply must carry.
        assertArrayEquals(new byte[]{10, 111, (byte) 222, 2, 10, 111, (byte) 222, 1}, java.util.Arrays.copyOfRange(reply, 12, 20));
        // The one's-complement sum of the ten 16-bit header words, checksum included, folds to
        // 0xffff when the checksum is right.
        int sum = 0;
        for (int i = 0; i < 20; i += 2) {
            sum += in.getShort(i) & 0xffff;
        }
        assertEquals(0xffff, (sum & 0xffff) + (sum >> 16));
        // The reply comes from port 53 and goes back to the query's source port, 40053.
        assertEquals(53, in.getShort(20));
        assertEquals(40053, in.getShort(22) & 0xffff);
        // The UDP length is the total length minus the 20-byte IP header.
        assertEquals(reply.length - 20, in.getShort(24));
        // id, response with recursion desired and available, one question, one answer
        assertEquals(0x1234, in.getShort(28));
        assertEquals((short) 0x8180, in.getShort(30));
        assertEquals(1, in.getShort(32));
        assertEquals(1, in.getShort(34));
        assertEquals("rcode=0 [204.79.197.220]", TunDevice.describe(reply));
    }

    @Test
    public void parseDnsPacketRejects() {
        // A mixed-case name with type 28; the parsed name comes back in lower case.
        byte[] query = TunDevice.query("Example.ORG", 28, 1);
        DnsPacket packet = BlockMonitor.parseDnsPacket(query, query.length);
        assertEquals("example.org", packet.queryName);
        assertEquals(28, packet.queryType);
        assertEquals(40053, packet.sourcePort);
        // Measured from the start of the DNS payload, which follows the 20-byte IP and 8-byte UDP
        // headers, so a question that fills the packet ends at length − 28.
        assertEquals(query.length - 28, packet.questionEnd);
        // A length of 39 cuts off the packet and is turned away.
        assertNull(BlockMonitor.parseDnsPacket(query, 39));
        assertNull(reparse(query, 0, 0x65));   // IPv6
        assertNull(reparse(query, 9, 6));      // TCP
        assertNull(reparse(query, 23, 54));    // not port 53
        assertNull(reparse(query, 33, 0));     // no question
        assertNull(reparse(query, 40, 0xc0));  // compressed name
        assertNull(reparse(query, 40, 60));    // label past the end
        assertNull(BlockMonitor.parseDnsPacket(query, query.length - 1)); // question cut short
    }

    /**
     * Changes one byte of a copy and parses it, leaving the original query intact for the next
     * check.
     */
    private static DnsPacket reparse(byte[] query, int index, int value) {
        byte[] copy = query.clone();
        copy[index] = (byte) value;
        return BlockMonitor.parseDnsPacket(copy, copy.length);
    }
}
