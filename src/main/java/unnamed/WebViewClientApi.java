package unnamed;

/** The Dart side's WebViewClient api; its calls go through registrar. */
public final class WebViewClientApi {
    public final PigeonRegistrar registrar;

    public WebViewClientApi(PigeonRegistrar registrar) {
        this.registrar = registrar;
    }
}
