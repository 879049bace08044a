/*
 * Final subclass that passes a binder, description and id unchanged to BinderBase.
 */
package unnamed;

import android.os.IBinder;

public final class BinderEntry extends BinderBase {
    public BinderEntry(IBinder binder, String description, int id) {
        super(binder, description, id);
    }
}
