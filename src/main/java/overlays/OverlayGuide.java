package overlays;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.R;

import java.util.HashMap;
import java.util.Map;

import utils.AppContextHolder;

/** First-run tutorial overlays: which have been shown (kept in SharedPreferences) and the bottom-navigation guide. */
public final class OverlayGuide {

    /** Overlay keys covered by the bottom-navigation guide. */
    private static final String[] BOTTOM_NAVIGATION_KEYS = {
            "overlay_menu_social", "overlay_menu_notification", "overlay_menu_recognition", "overlay_menu_chat"};
    private static final String IN_APP_MESSAGE_KEY = "overlay_in_app_message";
    private static final String PREFS = "overlay_guide";

    /** True while an overlay is on screen; tab switching waits for it. */
    public static boolean isShowing;

    private static final Map<String, Boolean> pending = new HashMap<>();

    /** Told when the user closes an overlay. */
    public interface OnDismissListener {
        void onDismiss();
    }

    private OverlayGuide() {
    }

    public static boolean isShown(Context context, String key) {
        Boolean value = pending.get(key);
        return value != null ? value : prefs(context).getBoolean(key, false);
    }

    /** Marks the overlay as shown or still to show. */
    public static void setShown(String key, boolean shown) {
        pending.put(key, shown);
        Context app = AppContextHolder.getApplication();
        if (app != null) {
            prefs(app).edit().putBoolean(key, shown).apply();
            pending.remove(key);
        }
    }

    /** True when an in-app message tooltip has already been shown. */
    public static boolean isInAppMessageShown(Context context) {
        return isShown(context, IN_APP_MESSAGE_KEY);
    }

    /** Explains the bottom tabs over the screen; closing it marks the tab overlays shown and tells the listener. */
    public static void showBottomNavigationGuide(Activity activity, View bottomNavigation,
                                                 OnDismissListener listener) {
        if (activity.isFinishing() || bottomNavigation == null) {
            isShowing = false;
            return;
        }
        isShowing = true;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.c2_overlay_title)
                .setMessage(R.string.c2_overlay_message)
                .setPositiveButton(R.string.c2_overlay_ok, null)
                .setOnDismissListener(dialog -> {
                    SharedPreferences.Editor editor = prefs(activity).edit();
                    for (String key : BOTTOM_NAVIGATION_KEYS) {
                        editor.putBoolean(key, true);
                        pending.remove(key);
                    }
                    editor.apply();
                    isShowing = false;
                    listener.onDismiss();
                })
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
