package unnamed;

import android.content.Context;
import android.widget.TextView;

/** The TextView whose fonts and compound drawable tints TextStyleHelper applies. */
public class CompatTextView extends TextView {
    public CompatTextView(Context context) {
        super(context);
    }
}
