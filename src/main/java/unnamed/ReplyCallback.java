package unnamed;

import java.util.List;

import kotlin.Result;
import kotlin.Unit;

/**
 * Reply handler of the WebViewClient calls to the Dart side (kind 7: onReceivedClientCertRequest,
 * else requestLoading). Completes callback once, by the rules of MultiChannelHandler.onReceive:
 * a list of more than one element is [code, message, details], a shorter list is success, and
 * anything else is channel-error.
 */
public final class ReplyCallback implements MessageListener {
    public final int kind;
    public final Callback callback;

    public ReplyCallback(int kind, Callback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onReceive(Object message) {
        String channel = "dev.flutter.pigeon.webview_flutter_android.WebViewClient."
                + (kind == 7 ? "onReceivedClientCertRequest" : "requestLoading");
        Object result;
        if (!(message instanceof List)) {
            result = new Result.Failure(new PlatformException("channel-error",
                    "Unable to establish connection on channel: '" + channel + "'.", ""));
        } else if (((List) message).size() > 1) {
            List list = (List) message;
            result = new Result.Failure(new PlatformException((String) list.get(0),
                    (String) list.get(1), (String) list.get(2)));
        } else {
            result = Unit.INSTANCE;
        }
        callback.complete(Result.box_impl(Result.constructor_impl(result)));
    }
}
