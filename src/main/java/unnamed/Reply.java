package unnamed;

/** The one answer to a channel call; held as a VpnCallback, it answers with the consent result. */
public interface Reply extends VpnCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();

    @Override
    default void onResult(boolean granted) {
        success(granted);
    }
}
