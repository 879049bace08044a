package com.dralalio;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Stand-in for the TUN device (robolectric.properties installs it with its Builder): establish()
 * hands the service one end of a connected loopback UDP pair, so each read and write carries one
 * IPv4 packet, and the test side holds the other end. protect() succeeds.
 */
@Implements(VpnService.class)
public class TunDevice extends ShadowVpnService {
    // The service holds only the device's descriptor, so the channel is kept here
    private static DatagramChannel device;
    private static DatagramSocket peer;

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }

    /** The system's side of the builder: its settings are taken as given. */
    @Implements(VpnService.Builder.class)
    public static class Builder {
        @RealObject
        private VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder setSession(String session) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDisallowedApplication(String packageName) {
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            DatagramChannel channel = DatagramChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            DatagramSocket end = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            end.connect(channel.getLocalAddress());
            channel.connect(end.getLocalSocketAddress());
            attach(channel, end);
            // The channel's own descriptor, read through Unsafe as java.base does not open it
            Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            return new ParcelFileDescriptor((FileDescriptor) unsafe.getObject(channel,
                    unsafe.objectFieldOffset(channel.getClass().getDeclaredField("fd"))));
        }
    }

    private static synchronized void attach(DatagramChannel newDevice, DatagramSocket end) throws IOException {
        if (device != null) {
            device.close();
            peer.close();
        }
        device = newDevice;
        peer = end;
    }

    /** Writes a packet into the tunnel and gives the next packet that comes out, or null after 5 s. */
    public static synchronized byte[] exchange(byte[] packet) throws IOException {
        peer.send(new DatagramPacket(packet, packet.length));
        return receive();
    }

    /** Writes a packet into the tunnel without waiting for an answer. */
    public static synchronized void send(byte[] packet) throws IOException {
        peer.send(new DatagramPacket(packet, packet.length));
    }

    private static byte[] receive() throws IOException {
        DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
        peer.setSoTimeout(5000);
        try {
            peer.receive(reply);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return java.util.Arrays.copyOf(reply.getData(), reply.getLength());
    }

    /** An IPv4/UDP packet from 10.111.222.1:40053 to the tunnel's resolver 10.111.222.2:53 asking for name. */
    public static byte[] query(String name, int type, int id) {
        ByteArrayOutputStream dns = new ByteArrayOutputStream();
        dns.writeBytes(new byte[]{(byte) (id >> 8), (byte) id, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String label : name.split("\\.")) {
            dns.write(label.length());
            dns.writeBytes(label.getBytes());
        }
        dns.writeBytes(new byte[]{0, (byte) (type >> 8), (byte) type, 0, 1});
        byte[] payload = dns.toByteArray();
        ByteBuffer packet = ByteBuffer.allocate(28 + payload.length);
        packet.put((byte) 0x45).put((byte) 0).putShort((short) packet.capacity()).putInt(0).put((byte) 64)
                .put((byte) 17).putShort((short) 0).put(new byte[]{10, 111, (byte) 222, 1})
                .put(new byte[]{10, 111, (byte) 222, 2}).putShort((short) 40053).putShort((short) 53)
                .putShort((short) (8 + payload.length)).putShort((short) 0).put(payload);
        return packet.array();
    }

    /** The rcode of a reply packet and the A addresses it answers with, as "rcode=0 [192.0.2.1]". */
    public static String describe(byte[] reply) {
        ByteBuffer in = ByteBuffer.wrap(reply);
        int dns = (reply[0] & 0xf) * 4 + 8;
        int rcode = in.getShort(dns + 2) & 0xf;
        int answers = in.getShort(dns + 6);
        in.position(dns + 12);
        skipName(in);
        in.position(in.position() + 4);
        List<String> addresses = new ArrayList<>();
        for (int i = 0; i < answers; i++) {
            skipName(in);
            int type = in.getShort();
            in.position(in.position() + 6);
            byte[] data = new byte[in.getShort()];
            in.get(data);
            if (type == 1 && data.length == 4) {
                addresses.add((data[0] & 0xff) + "." + (data[1] & 0xff) + "." + (data[2] & 0xff) + "." + (data[3] & 0xff));
            }
        }
        return "rcode=" + rcode + " " + addresses;
    }

    private static void skipName(ByteBuffer in) {
        for (int length = in.get() & 0xff; length != 0; length = in.get() & 0xff) {
            if (length >= 0xc0) {
                in.get();
                return;
            }
            in.position(in.position() + length);
        }
    }

    /** The console's `dns NAME [TYPE]` line (TYPE a number or A, AAAA, HTTPS): "NAME -> rcode=3 []". */
    public static String dns(String name, String type) throws IOException {
        int code = type == null || type.equals("A") ? 1 : type.equals("AAAA") ? 28 : type.equals("HTTPS") ? 65
                : Integer.parseInt(type);
        if (peer == null) {
            return name + " -> no tunnel";
        }
        byte[] reply = exchange(query(name, code, name.hashCode() & 0xffff));
        return name + " -> " + (reply == null ? "no answer" : describe(reply));
    }
}
