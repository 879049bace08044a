package unnamed;

import android.content.Context;
import android.content.Intent;
import java.util.concurrent.Executor;

/** Binds a service with its callbacks run on an executor (API 29 and later). */
public final class ContextBinding {
  public static boolean bindWithExecutor(Context context, Intent intent, Executor executor, TrackedConnection connection) {
    return context.bindService(intent, 4225, executor, connection);
  }
}
