package listeners;

import android.view.View;

/** Hands a view's clicks to the screen's own onClick, so one method handles all of the screen's buttons. */
public class ActivityClickListener implements View.OnClickListener {

    private final View.OnClickListener screen;

    public ActivityClickListener(View.OnClickListener screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.onClick(v);
    }
}
