/*
 * End-to-end test of a live event, from its content detail screen to playback, run against
 * StandInServer. setUp points the app at the server, saves domain 7 ("acme") and signs a user in
 * through the static token and stored user data. The test opens details for content 5404 (type 2)
 * and waits for the join-live layout, then clicks it. It replays the started intent, which must
 * name WATCH_LIVE, in a second activity. It then watches that fragment's PlayerViewModel for
 * playing state, the viewer count and the quality list.
 */
package app.watchlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.comment.reply.ContentDetailFragment;

import com.amazonaws.ivs.player.Player;
import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.Waits;

/** A live event opened from its content detail plays, shows how many watch and offers its qualities, highest first. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        DomainModel hub = new DomainModel();
        hub.setId(7);
        hub.setDomain("acme");
        hub.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
        // The token is a static field, so tearDown resets it to "" to keep it from leaking into
        // other tests.
        NewPreferenceHelper.userToken = "token-ada";
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"id\":101,\"userId\":101,\"firstName\":\"Ada\",\"lastName\":\"Park\"}", UserData.class));
    }

    @After
    public void tearDown() {
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void liveEventPlaysWithViewerCountAndQualities() {
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.CONTENT_DETAILS)
                .putExtra("extra_content_id", 5404)
                .putExtra("CONTENT_TYPE", 2);
        AppContentActivity event = Robolectric.buildActivity(AppContentActivity.class, detail).setup().get();
        ContentDetailFragment details = (ContentDetailFragment) event.currentFragment;
        // The field is null until the fragment's view exists, so the wait checks for null before
        // reading visibility.
        assertTrue(Waits.until(() -> details.joinLiveLayout != null && details.joinLiveLayout.getVisibility() == View.VISIBLE));
        details.joinLiveLayout.performClick();
        // Robolectric only records started activities; the recorded intent is launched by hand
        // below.
        Intent watch = shadowOf(event).getNextStartedActivity();
        assertEquals(AppContentActivity.ScreenType.WATCH_LIVE, watch.getSerializableExtra("type_to_open_screen"));

        AppContentActivity activity = Robolectric.buildActivity(AppContentActivity.class, watch).setup().get();
        WatchLiveFragment live = (WatchLiveFragment) activity.currentFragment;
        PlayerViewModel player = live.viewModel;
        // The user (re)loads the stream with the screen's refresh button.
        live.getView().findViewById(R.id.RefreshBtn).performClick();
        assertTrue(Waits.until(() -> player.getPlayerStateLiveData().getValue() == Player.State.PLAYING));
        // The viewer count is fetched 10 s into playing.
        Waits.until(() -> live.getView().findViewById(R.id.lin_count).getVisibility() == View.VISIBLE);
        // The first wait's result is ignored; this second wait gives the delayed count more time,
        // and only its result is asserted.
        assertTrue(Waits.until(() -> live.getView().findViewById(R.id.lin_count).getVisibility() == View.VISIBLE));
        // "3" is the viewer count the server returns for this event.
        assertEquals("3", ((TextView) live.getView().findViewById(R.id.txt_count)).getText().toString());

        live.getView().findViewById(R.id.settings).performClick();
        assertTrue(Waits.until(() -> player.getQualityOptions().getValue() != null));
        // Qualities are expected from highest to lowest resolution, with the localized "auto"
        // entry last.
        assertEquals(Arrays.asList("1080p", "720p", "480p", "360p", activity.getString(R.string.auto)), player.getQualityOptions().getValue());
    }
}
