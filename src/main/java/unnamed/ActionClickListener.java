package unnamed;

import android.view.View;

/** Runs a shield action when its button is clicked. */
public final class ActionClickListener implements View.OnClickListener {
    public final ShieldAction action;

    public ActionClickListener(ShieldAction action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        action.invoke();
    }
}
