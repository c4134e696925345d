package configuration;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up of a screen with bottom tabs: the window draws the system bar backgrounds (so the
 * status bar takes the screen's colour), and the keyboard starts hidden and resizes the content
 * instead of covering the tabs.
 */
public class ActivityConfigurator {

    public void apply(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
