package unnamed;

import android.os.IBinder;

/** A remote binder with its interface description and id. */
public abstract class BinderBase {
  public final IBinder binder;
  public final String description;
  public final int id;

  public BinderBase(IBinder binder, String description, int id) {
    this.binder = binder;
    this.description = description;
    this.id = id;
  }
}
