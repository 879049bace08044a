package unnamed;

import java.util.function.Supplier;

/** The Dart side's instance-manager api: messages reach it through messenger, in codecProvider's codec. */
public final class PigeonApi {
    public static final Supplier<PigeonCodec> codecProvider = PigeonCodec::new;
    public final Messenger messenger;

    public PigeonApi(Messenger messenger) {
        this.messenger = messenger;
    }
}
