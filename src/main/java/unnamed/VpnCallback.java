package unnamed;

/** Hears whether the user granted VPN consent. */
public interface VpnCallback {
    void onResult(boolean granted);
}
