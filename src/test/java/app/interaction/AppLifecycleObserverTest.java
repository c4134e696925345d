package app.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.startup.InitializationProvider;

import com.cybenex.app.activities.EnterKeyScreenActivity;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import stubs.server.StandInServer;
import testing.Waits;

/** App-open tracking: the app reports each return to the foreground to the server, once per visit. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleObserverTest {

    private StandInServer server;

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    private int appOpens() {
        int count = 0;
        for (JsonElement activity : server.store().getAsJsonArray("activities")) {
            if ("app-open".equals(activity.getAsJsonObject().get("activityName").getAsString())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void eachReturnToTheForegroundIsReportedOnce() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cybenex.androidx-startup");

        ActivityController<EnterKeyScreenActivity> screen = Robolectric.buildActivity(EnterKeyScreenActivity.class).setup();
        assertTrue(Waits.until(() -> appOpens() == 1));

        ActivityController<EnterKeyScreenActivity> another = Robolectric.buildActivity(EnterKeyScreenActivity.class).setup();
        Waits.until(() -> appOpens() > 1);
        assertEquals("a second screen in the same visit is no new open", 1, appOpens());

        another.pause().stop();
        screen.pause().stop();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        screen.start().resume();
        assertTrue("back from the background", Waits.until(() -> appOpens() == 2));
    }
}
