package com.cybenex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.publiccontent.models.PublicAppStyle;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import resources.AppConfig;

/**
 * The app's stored settings and session (SharedPreferences "app_preferences"), and the static
 * copies of them that screens read directly. reloadSettings refreshes the copies from storage.
 */
public final class NewPreferenceHelper {

    public static final String PREFERENCES_NAME = "app_preferences";

    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_DEFAULT_LANGUAGE = "default_language";
    public static final String KEY_USER_TOKEN = "user_token";
    public static final String KEY_LOGGED_IN = "is_logged_in";
    public static final String KEY_USER_DATA = "user_data";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_APP_EXITED = "is_app_exited";
    public static final String KEY_APP_OPEN_PENDING = "is_app_open_pending";
    public static final String KEY_APP_OPEN_STATE = "app_open_state";
    public static final String KEY_APP_EXIT_TIME = "app_exit_time";
    public static final String KEY_OPEN_COUNT = "app_open_count_for_notifications_flow";
    public static final String KEY_LAST_OPEN_TIME = "last_open_time";
    public static final String KEY_APP_STYLE = "app_dynamic_style";
    public static final String KEY_APP_HUB = "app_dynamic_hub";
    public static final String KEY_HUB_ID = "hub_id";

    public static final String STATE_OPEN = "open";
    public static final String STATE_EXITED = "exited";

    /** The application context, set when the app starts. */
    public static Context appContext;

    /** The chosen language code, kept in step with the stored one. */
    public static String language = "";
    /** A second static copy of the chosen language, written together with language. */
    public static String cachedLanguage = "";
    public static String userToken = "";
    public static boolean isLoggedIn;
    public static int hubId;
    public static String sessionId;
    public static String appOpenState;
    public static String timeZoneId;
    public static String appType = "android";
    /** The saved hub domain, with which the dashboard reloads its hub. */
    public static String dashboardRefreshKey;
    public static AppStyle appStyle;
    public static PublicAppStyle cachedStyle;

    /** Whether app-open and app-exit tracking runs. */
    public static boolean isEnabled = true;
    public static boolean isForegroundPending;
    public static boolean milestonesEnabled;
    public static boolean isNativeSurvey;
    public static boolean refreshBottomTabs;
    public static boolean isProfileUpdated;
    public static boolean isPreferenceUpdated;
    public static boolean isPickerOpen;
    public static boolean isExternalActivityOpen;
    public static boolean isLaunchingActivity;
    public static boolean awaitingActivityResult;
    public static boolean scannerOpened;
    public static boolean permissionRequestInProgress;
    public static boolean isPermissionTriggered;
    public static boolean mediaPermissionGranted;
    public static boolean DIRECT_CALL_AUDIO_RUNNING;

    private static final Gson GSON = new Gson();

    private NewPreferenceHelper() {
    }

    /** The app's preference store (language, token, style ...). */
    public static SharedPreferences getPreferences(Context context) {
        return prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** The stored text, or null when none is stored. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The stored number, or 0 when none is stored. */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /** A JSON list of numbers stored under key; empty when none is stored. */
    public static ArrayList<Double> getDoubleList(Context context, String key) {
        ArrayList<Double> list = GSON.fromJson(getString(context, key), new TypeToken<ArrayList<Double>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** The chosen language code, or "" when none is chosen yet. */
    public static String getLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, "");
    }

    public static void setLanguage(Context context, String code) {
        putString(context, KEY_LANGUAGE, code);
        language = code;
        cachedLanguage = code;
    }

    public static void setDefaultLanguage(Context context, String code) {
        putString(context, KEY_DEFAULT_LANGUAGE, code);
    }

    public static UserData getUserData(Context context) {
        return GSON.fromJson(getString(context, KEY_USER_DATA), UserData.class);
    }

    public static void saveUserData(Context context, UserData user) {
        putString(context, KEY_USER_DATA, GSON.toJson(user));
    }

    /** The signed-in user's id, or 0 when nobody is signed in. */
    public static int getUserId(Context context) {
        UserData user = getUserData(context);
        return user == null ? 0 : user.getId();
    }

    /** A random id made on first use and kept for the installation. */
    public static String getDeviceId(Context context) {
        String deviceId = getString(context, KEY_DEVICE_ID);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            putString(context, KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /** The application id of this app. */
    public static String getAppId() {
        return appContext.getPackageName();
    }

    public static String getSessionId(Context context) {
        return getString(context, KEY_SESSION_ID);
    }

    /** True until an app open has been handled after the last exit (and on the first start). */
    public static boolean isAppExited(Context context) {
        return prefs(context).getBoolean(KEY_APP_EXITED, true);
    }

    public static void setAppExited(Context context, boolean exited) {
        putBoolean(context, KEY_APP_EXITED, exited);
    }

    /** Starts a new session and leaves the open pending for the dashboard to count. */
    public static void handleAppOpen(Context context) {
        putString(context, KEY_SESSION_ID, UUID.randomUUID().toString());
        setAppOpenPending(context, true);
    }

    public static void completeAppOpen(Context context) {
        putString(context, KEY_APP_OPEN_STATE, STATE_OPEN);
    }

    public static String loadAppOpenState(Context context) {
        return getString(context, KEY_APP_OPEN_STATE);
    }

    public static void handleAppExit(Context context) {
        putLong(context, KEY_APP_EXIT_TIME, System.currentTimeMillis());
    }

    public static void completeAppExit(Context context) {
        putString(context, KEY_APP_OPEN_STATE, STATE_EXITED);
    }

    public static boolean isAppOpenPending(Context context) {
        return getBoolean(context, KEY_APP_OPEN_PENDING);
    }

    public static void setAppOpenPending(Context context, boolean pending) {
        putBoolean(context, KEY_APP_OPEN_PENDING, pending);
    }

    public static void incrementOpenCount(Context context) {
        putInt(context, KEY_OPEN_COUNT, getInt(context, KEY_OPEN_COUNT) + 1);
    }

    public static void updateLastOpenTime(Context context) {
        putLong(context, KEY_LAST_OPEN_TIME, System.currentTimeMillis());
    }

    /**
     * Records that the greeting of the current time band (5-11 morning, 12-16 afternoon, 17-18
     * evening, else hello) has been shown, so the dashboard does not show it again.
     */
    public static void markGreetingShown(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String key;
        if (hour >= 5 && hour < 12) {
            key = "greetings_good_morning";
        } else if (hour >= 12 && hour < 17) {
            key = "greetings_good_afternoon";
        } else if (hour >= 17 && hour < 19) {
            key = "greetings_good_evening";
        } else {
            key = "greetings_hello";
        }
        putBoolean(context, key, true);
    }

    public static void saveAppHub(Context context, AppHub appHub) {
        putString(context, KEY_APP_HUB, GSON.toJson(appHub));
        milestonesEnabled = appHub.getFeatureAccess() != null && appHub.getFeatureAccess().isMilestoneEnabled();
    }

    /** The hub settings stored by saveAppHub (upload limits and the like), or null. */
    public static AppHub getConfig(Context context) {
        return GSON.fromJson(getString(context, KEY_APP_HUB), AppHub.class);
    }

    public static String getGreetingBackgroundUrl(Context context) {
        return getHubText(context, "greetingBackgroundUrl");
    }

    public static String getGreetingLogoUrl(Context context) {
        return getHubText(context, "greetingLogoUrl");
    }

    private static String getHubText(Context context, String name) {
        JsonObject hub = GSON.fromJson(getString(context, KEY_APP_HUB), JsonObject.class);
        JsonElement value = hub == null ? null : hub.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Refreshes the static copies (language, session, hub, style) from storage. */
    public static void reloadSettings(Context context) {
        language = getLanguage(context);
        cachedLanguage = language;
        String token = getString(context, KEY_USER_TOKEN);
        userToken = token == null ? "" : token;
        isLoggedIn = getBoolean(context, KEY_LOGGED_IN);
        hubId = getInt(context, KEY_HUB_ID);
        dashboardRefreshKey = getString(context, AppConfig.KEY_DOMAIN);
        sessionId = getSessionId(context);
        AppStyle style = GSON.fromJson(getString(context, KEY_APP_STYLE), AppStyle.class);
        if (style != null) {
            appStyle = style;
        }
        AppHub hub = getConfig(context);
        milestonesEnabled = hub != null && hub.getFeatureAccess() != null && hub.getFeatureAccess().isMilestoneEnabled();
    }
}
