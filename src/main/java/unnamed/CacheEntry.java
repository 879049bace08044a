package unnamed;

import java.util.List;

/** Resolved IPv4 addresses (4-byte arrays) of a safe-search host, kept until expiresAt. */
public final class CacheEntry {
    public final List addresses;
    public final long expiresAt;

    public CacheEntry(List addresses, long expiresAt) {
        this.addresses = addresses;
        this.expiresAt = expiresAt;
    }
}
