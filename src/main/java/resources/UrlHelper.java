package resources;

import android.content.Context;

/** Web addresses on the app's server that screens open in a web view. */
public final class UrlHelper {
    private UrlHelper() {
    }

    /** The admin console: "admin/" at the server root (the API lives under "app/"). */
    public static String getAdminUrl(Context context) {
        String api = AppConfig.getApiBaseUrl(context);
        return api.substring(0, api.length() - "app/".length()) + "admin/";
    }
}
