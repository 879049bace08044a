package unnamed;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.LocalEngine;

/** The app's activity base: owns the connection to the Flutter engine and lets the app register its channels. */
public class BaseActivity extends Activity {
    public LocalEngine engine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new LocalEngine();
        configureEngine(engine.app);
    }

    /** Called once the engine is there; the app registers its channels on the messenger. */
    public void configureEngine(Messenger messenger) {
    }
}
