package com.dralalio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;

/**
 * Loopback stand-in for the upstream resolvers on 127.0.0.1:53 (where -Ddralalio.upstream points
 * the service): answers every A query with ADDRESS, and other queries with no answer.
 */
public final class LoopbackDns {
    public static final byte[] ADDRESS = {(byte) 192, 0, 2, 1};
    private static DatagramSocket socket;

    /** Starts the responder (once). */
    public static synchronized void start() throws IOException {
        if (socket != null) {
            return;
        }
        socket = new DatagramSocket(null);
        // shared with any other responder (another sandbox, another run): all answer alike
        socket.setOption(StandardSocketOptions.SO_REUSEPORT, true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 53));
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket query = new DatagramPacket(new byte[512], 512);
                    socket.receive(query);
                    byte[] reply = answer(ByteBuffer.wrap(query.getData(), 0, query.getLength()));
                    socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                }
            } catch (IOException e) {
                // the socket was closed
            }
        }, "loopback-dns");
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] answer(ByteBuffer query) {
        int end = 12;
        while (query.get(end) != 0) {
            end += (query.get(end) & 0xff) + 1;
        }
        end += 5;
        boolean a = query.getShort(end - 4) == 1;
        ByteBuffer reply = ByteBuffer.allocate(end + (a ? 16 : 0));
        reply.put(query.array(), 0, end);
        reply.putShort(2, (short) (0x8180 | query.getShort(2) & 0x100)).putShort(6, (short) (a ? 1 : 0));
        reply.putShort(8, (short) 0).putShort(10, (short) 0);
        if (a) {
            reply.putShort((short) 0xc00c).putShort((short) 1).putShort((short) 1).putInt(60).putShort((short) 4).put(ADDRESS);
        }
        return reply.array();
    }
}
