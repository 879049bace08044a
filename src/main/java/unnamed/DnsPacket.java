package unnamed;

/** A DNS query read from the tunnel: its IPv4/UDP addressing, its DNS payload and its first question. */
public final class DnsPacket {
    public final byte[] sourceAddress;
    public final byte[] destinationAddress;
    public final int sourcePort;
    public final int destinationPort;
    public final byte[] payload;
    public final String queryName;
    public final int queryType;
    // Offset in payload just past the question
    public final int questionEnd;

    public DnsPacket(byte[] sourceAddress, byte[] destinationAddress, int sourcePort, int destinationPort,
            byte[] payload, String queryName, int queryType, int questionEnd) {
        this.sourceAddress = sourceAddress;
        this.destinationAddress = destinationAddress;
        this.sourcePort = sourcePort;
        this.destinationPort = destinationPort;
        this.payload = payload;
        this.queryName = queryName;
        this.queryType = queryType;
        this.questionEnd = questionEnd;
    }
}
