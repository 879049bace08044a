// Stand-in for the Flutter engine's native interface (the engine is not served): notes the font prefetch.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public volatile boolean fontManagerPrefetched;

    /** The stand-in engine draws no text; it only records that the prefetch ran. */
    public void prefetchDefaultFontManager() {
        fontManagerPrefetched = true;
    }
}
