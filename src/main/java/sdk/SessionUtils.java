package sdk;

import android.app.Activity;
import android.content.Intent;

import com.cybenex.app.activities.LoginActivity;
import com.cybenex.preferences.NewPreferenceHelper;

/**
 * Ends an expired session (the server answered 401): forgets the token and the user, and opens
 * the login screen in place of every open screen.
 */
public final class SessionUtils {

    private SessionUtils() {
    }

    public static void redirectToLogin(Activity activity) {
        NewPreferenceHelper.remove(activity, NewPreferenceHelper.KEY_USER_TOKEN);
        NewPreferenceHelper.remove(activity, NewPreferenceHelper.KEY_USER_DATA);
        NewPreferenceHelper.putBoolean(activity, NewPreferenceHelper.KEY_LOGGED_IN, false);
        NewPreferenceHelper.userToken = "";
        NewPreferenceHelper.isLoggedIn = false;

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
