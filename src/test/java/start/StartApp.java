/*
 * Launches activities by class name, runs each one's looper for about a second, and prints its
 * visible text and the latest toast. Starting from the launcher activity, it types the key and
 * submits it, then takes each started intent in turn, for at most five screens. It stops when none
 * starts within about five seconds. At the end it reports the user saved in preferences and every
 * call the server recorded.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.cybenex.R;
import com.cybenex.app.activities.TermsOfServiceActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.StandInServer;

/**
 * The README's start command: starts the stand-in server, launches the app's launcher activity in Robolectric and
 * prints what each screen shows. With -Dkey=..., it enters that access key, submits it and follows the screens that
 * the app opens, accepting the terms of service when they are asked; -Dapp.user_token=... names the user that the
 * sign-in stand-in signs in. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The try-with-resources block closes the server even when a step throws.
        try (StandInServer server = StandInServer.start()) {
            System.setProperty("app.server_url", server.url());
            // Robolectric creates no manifest providers; App Startup's one sets up the process lifecycle.
            Robolectric.setupContentProvider(InitializationProvider.class, "com.cybenex.androidx-startup");
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            // If the package manager resolves no launcher activity, a fixed activity class name is
            // used instead.
            String name = found.isEmpty() ? "com.cybenex.app.activities.EnterKeyScreenActivity" : found.get(0).activityInfo.name;
            Activity activity = launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
            // With no key or an empty key, only the first screen is printed.
            String key = System.getProperty("key");
            if (key != null && !key.isEmpty()) {
                // The ids are looked up by resource name; getIdentifier returns 0 for a missing
                // name, so findViewById finds no view.
                EditText keyField = activity.findViewById(activity.getResources().getIdentifier("etKey", "id", activity.getPackageName()));
                keyField.setText(key);
                activity.findViewById(activity.getResources().getIdentifier("tvSubmit", "id", activity.getPackageName())).performClick();
                // Each hop takes the intent the current screen started and launches it, so after
                // the loop, activity is the last screen reached.
                for (int i = 0; i < 5; i++) {
                    Intent next = waitForNextActivity(activity);
                    if (next == null) {
                        break;
                    }
                    activity = launch(next);
                }
                // Only the last screen reached is checked for the terms screen.
                if (activity instanceof TermsOfServiceActivity) {
                    activity.findViewById(R.id.screen_primary_action).performClick();
                    // Prints whether the terms screen finished within the Waits.until polling
                    // window.
                    System.out.println("=== terms accepted: " + testing.Waits.until(activity::isFinishing));
                }
            }
            // Reads the user through the last activity's context; a null user is printed as
            // nobody.
            UserData user = NewPreferenceHelper.getUserData(activity);
            System.out.println("=== signed in as: " + (user == null ? "nobody" : user.getFirstName() + " " + user.getLastName()));
            System.out.println("=== calls to the server");
            server.calls().forEach(System.out::println);
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Twenty rounds of idling and 50 ms sleeps, about one second in all, let replies from
        // background threads be posted back and run.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A final idle runs whatever was posted during the last sleep.
        ShadowLooper.idleMainLooper();
        print(activity);
        // The toast count and text cover the whole run, so a toast from an earlier screen can be
        // printed again here.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }

    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        // Polls for up to 50 × 100 ms, about five seconds. getNextStartedActivity removes the
        // intent it returns, so each intent is followed once.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void print(Activity activity) {
        // Prints the screen's simple class name and title, then walks its view tree from the decor
        // view.
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Invisible or gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView prints its text, or its hint in brackets when it has no text, so an empty
        // EditText shows its hint. Each level of depth adds two spaces of indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
