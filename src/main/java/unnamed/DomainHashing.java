package unnamed;

import java.nio.charset.StandardCharsets;

public final class DomainHashing {
    /** The 64-bit FNV-1a hash of the name's UTF-8 bytes; the shipped hash lists hold these. */
    public static long hash(String name) {
        long hash = 0xcbf29ce484222325L;
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            hash = (hash ^ (b & 0xff)) * 0x100000001b3L;
        }
        return hash;
    }
}
