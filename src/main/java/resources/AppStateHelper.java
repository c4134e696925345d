package resources;

import android.app.Application;
import android.content.Context;

/** Open and foreground state of the app: when it was last opened and whether a return to the foreground is news. */
public final class AppStateHelper {

    private static final String PREFS = "app_state";
    private static final String KEY_LAST_OPEN = "last_open_time";
    private static final String KEY_OPEN_COUNT = "open_count";

    /** Set once the app was opened in this process; later foregrounds are returns from the background. */
    private static boolean openedInProcess;

    private AppStateHelper() {
    }

    /** True when the app comes back to the foreground after it was opened in this process. */
    public static boolean shouldNotifyForeground(Application application) {
        return openedInProcess;
    }

    /** Records an app open: its time and the running count. */
    public static void onAppOpened(Application application) {
        openedInProcess = true;
        android.content.SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putLong(KEY_LAST_OPEN, System.currentTimeMillis())
                .putInt(KEY_OPEN_COUNT, prefs.getInt(KEY_OPEN_COUNT, 0) + 1)
                .apply();
    }
}
