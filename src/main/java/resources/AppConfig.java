package resources;

import android.content.Context;
import android.text.TextUtils;

import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.Locale;

/**
 * Where the app's server is. The access-key screen picks an environment and saves the hub
 * (tenant) the key belongs to; the address itself is a setting: the system property
 * "app.server_url" (set by tests and the start command), else the tenant's own address, else the
 * preference "server_url" (per environment as "server_url.dev", ..., or for all).
 */
public final class AppConfig {

    /** The server set the access key is checked against, chosen by the key's prefix. */
    public enum Environment {
        DEMO, DEV, QA, STAGE, LOCAL, LIVE
    }

    public static final String KEY_ENVIRONMENT = "environment";
    public static final String KEY_SERVER_URL = "server_url";
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_DOMAIN_TITLE = "domain_title";
    public static final String KEY_DOMAIN_BASE_URL = "domain_base_url";

    private AppConfig() {
    }

    public static void setEnvironment(Environment environment, Context context) {
        NewPreferenceHelper.putString(context, KEY_ENVIRONMENT, environment.name());
    }

    public static Environment getEnvironment(Context context) {
        String name = NewPreferenceHelper.getString(context, KEY_ENVIRONMENT);
        return TextUtils.isEmpty(name) ? Environment.LIVE : Environment.valueOf(name);
    }

    public static void saveDomain(Context context, DomainModel domain) {
        NewPreferenceHelper.putString(context, KEY_DOMAIN, domain.getDomain());
        NewPreferenceHelper.putString(context, KEY_DOMAIN_TITLE, domain.getTitle());
        NewPreferenceHelper.putString(context, KEY_DOMAIN_BASE_URL, domain.getBaseUrl());
        NewPreferenceHelper.putInt(context, NewPreferenceHelper.KEY_HUB_ID, domain.getId());
        NewPreferenceHelper.hubId = domain.getId();
        NewPreferenceHelper.dashboardRefreshKey = domain.getDomain();
    }

    public static void clearDomain(Context context) {
        NewPreferenceHelper.remove(context, KEY_DOMAIN);
        NewPreferenceHelper.remove(context, KEY_DOMAIN_TITLE);
        NewPreferenceHelper.remove(context, KEY_DOMAIN_BASE_URL);
        NewPreferenceHelper.remove(context, NewPreferenceHelper.KEY_HUB_ID);
        NewPreferenceHelper.hubId = 0;
        NewPreferenceHelper.dashboardRefreshKey = null;
    }

    public static String getDomain(Context context) {
        return NewPreferenceHelper.getString(context, KEY_DOMAIN);
    }

    /** The hub title, sent as the "tenant" header. */
    public static String getTenant(Context context) {
        return NewPreferenceHelper.getString(context, KEY_DOMAIN_TITLE);
    }

    /**
     * The address the API calls go to, ending in "/app/" (the few paths that start with "/" are
     * resolved from the server root). Throws when no address is set at all.
     */
    public static String getApiBaseUrl(Context context) {
        String url = System.getProperty("app." + KEY_SERVER_URL);
        if (TextUtils.isEmpty(url)) {
            url = NewPreferenceHelper.getString(context, KEY_DOMAIN_BASE_URL);
        }
        if (TextUtils.isEmpty(url)) {
            String environment = getEnvironment(context).name().toLowerCase(Locale.ROOT);
            url = NewPreferenceHelper.getString(context, KEY_SERVER_URL + "." + environment);
        }
        if (TextUtils.isEmpty(url)) {
            url = NewPreferenceHelper.getString(context, KEY_SERVER_URL);
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("No server address: set app." + KEY_SERVER_URL + " or the " + KEY_SERVER_URL + " preference");
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url.endsWith("/app/") ? url : url + "app/";
    }

    /** The signed-in user's display name, else the full name, else "". */
    public static String getUserDisplayName(Context context) {
        UserData user = NewPreferenceHelper.getUserData(context);
        if (user == null) {
            return "";
        }
        if (!TextUtils.isEmpty(user.getDisplayName())) {
            return user.getDisplayName();
        }
        return user.getFullName() == null ? "" : user.getFullName();
    }
}
