package unnamed;

import android.webkit.WebViewClient;

/** A WebViewClient whose events are reported to the Dart side through api (DnsFilterTask kinds 1 and 2). */
public final class WebViewClientProxy extends WebViewClient {
    public final WebViewClientApi api;

    public WebViewClientProxy(WebViewClientApi api) {
        this.api = api;
    }
}
