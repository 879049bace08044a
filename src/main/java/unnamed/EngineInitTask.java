package unnamed;

import io.flutter.embedding.engine.loader.FlutterLoader;

/** Background start-up work of the engine's loader (TaskRunner kind 8). */
public final class EngineInitTask {
    public final FlutterLoader loader;

    public EngineInitTask(FlutterLoader loader) {
        this.loader = loader;
    }
}
