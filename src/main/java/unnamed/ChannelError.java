package unnamed;

/** An error envelope that came back over a channel. */
public final class ChannelError extends RuntimeException {
    public final String code;
    public final Object details;

    public ChannelError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
