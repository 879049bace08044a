package unnamed;

import android.content.Context;

/** Holds the context whose package manager is asked about other packages. */
public final class PackageWrappers {
  public final Context context;

  public PackageWrappers(Context context) {
    this.context = context;
  }

  public static PackageWrappers of(Context context) {
    return new PackageWrappers(context);
  }
}
