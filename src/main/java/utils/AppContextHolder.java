package utils;

import android.app.Application;

/** The application while it is in the foreground (set by the lifecycle observer, cleared when it goes to the background). */
public final class AppContextHolder {

    private static Application application;

    private AppContextHolder() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isInForeground() {
        return application != null;
    }
}
