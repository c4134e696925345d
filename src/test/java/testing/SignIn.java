package testing;

import android.content.Intent;

import com.cybenex.app.activities.LoginActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Signs in as a run does: the setting "app.user_token" names the user, and the sign-in screen opens the dashboard. */
public final class SignIn {

    private SignIn() {
    }

    /** The dashboard intent that the sign-in screen starts for the given token, or null when it stays. */
    public static Intent dashboardIntent(String token) {
        System.setProperty("app.user_token", token);
        ShadowActivity login = Shadows.shadowOf(Robolectric.buildActivity(LoginActivity.class).setup().get());
        Waits.until(() -> login.peekNextStartedActivity() != null);
        return login.getNextStartedActivity();
    }

    public static void signOut() {
        System.clearProperty("app.user_token");
        NewPreferenceHelper.userToken = "";
    }
}
