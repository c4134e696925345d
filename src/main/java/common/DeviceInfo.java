/*
 * Static helpers report the platform name, the maker and model, the stored device and session ids,
 * and this install's version name. Each value is read again on every call, from Build, from
 * preferences or from the package manager, using the application held by AppContextHolder.
 */
package common;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cybenex.preferences.NewPreferenceHelper;

import utils.AppContextHolder;

/** Facts about this device and install that pages opened in a web view are told about. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getDeviceType() {
        return "android";
    }

    public static String getModelType() {
        // Joins maker and model with one space; maker X and model Y give "X Y".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceId() {
        return NewPreferenceHelper.getDeviceId(app());
    }

    public static String getSessionId() {
        return NewPreferenceHelper.getSessionId(app());
    }

    /**
     * Reads the versionName of the app's own package; getPackageInfo declares
     * NameNotFoundException, so callers must handle it.
     */
    public static String getAppVersion() throws PackageManager.NameNotFoundException {
        Application app = app();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    }

    private static Application app() {
        return AppContextHolder.getApplication();
    }
}
