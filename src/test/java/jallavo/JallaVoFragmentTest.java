/*
 * Robolectric tests for the rewards fragment, opened through AppContentActivity by a menu deep
 * link against a local server. The first test waits for the first page of 10 rewards and drags the
 * list to load two more. It then claims a reward through the confirm dialog and checks the
 * server's stored claim and the row's refreshed quantity. The second test empties the server's
 * rewards and calls onRefresh to check that the list clears and the spinner stops. Setup and
 * tearDown set and clear the server address, the saved domain and the token.
 */
package jallavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialogs.CommonAlertDialog;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.Waits;

/** The rewards menu: rewards page in as the list is dragged to its end, and a reward is claimed. */
@RunWith(RobolectricTestRunner.class)
public class JallaVoFragmentTest {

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
        NewPreferenceHelper.userToken = "token-ada";
    }

    @After
    public void tearDown() {
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void rewardsPageInAndOneIsClaimed() {
        DeepLinkData link = new DeepLinkData();
        link.setType("menu");
        link.setId("acme-rewards");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.MENU)
                .putExtra("extra_deep_link_data", link);
        // visible() attaches the window, so the list gets a real size for drag() to compute its
        // touch points from.
        AppContentActivity activity = Robolectric.buildActivity(AppContentActivity.class, intent).setup().visible().get();
        // The fragment is created after the menu loads, so the wait covers both its appearance and
        // its first page of 10.
        assertTrue(Waits.until(() -> activity.currentFragment instanceof JallaVoFragment
                && ((JallaVoFragment) activity.currentFragment).rewards.size() == 10));
        JallaVoFragment screen = (JallaVoFragment) activity.currentFragment;

        // Positioning at the last row is followed by a real drag, and the test expects the next
        // page only after that drag.
        screen.recyclerView.scrollToPosition(9);
        drag(screen.recyclerView);
        // The second page adds two rewards, and the last one, at index 11, is the title the test
        // checks.
        assertTrue(Waits.until(() -> screen.rewards.size() == 12));
        assertEquals("Concert tickets", screen.rewards.get(11).getTitle());

        screen.recyclerView.scrollToPosition(1);
        // After scrolling back, row 1 is only rebound after a looper pass, which is why the test
        // waits for it.
        assertTrue(Waits.until(() -> screen.recyclerView.findViewHolderForAdapterPosition(1) != null));
        screen.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnRewardClaim).performClick();
        ((CommonAlertDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        // Tapping OK on the confirm dialog must store exactly one claim on the server.
        assertTrue(Waits.until(() -> server.store().getAsJsonArray("rewardClaims").size() == 1));
        JsonObject claim = server.store().getAsJsonArray("rewardClaims").get(0).getAsJsonObject();
        // The claim names row 1's reward, id 402.
        assertEquals(402, claim.get("rewardId").getAsInt());
        // After the claim, the row shows the remaining quantity the test expects, 5.
        assertTrue(Waits.until(() -> screen.rewards.get(1).getRemainingQuantity() == 5));
    }

    @Test
    public void aRefreshThatFindsNoRewardsEmptiesTheListAndStopsTheSpinner() {
        DeepLinkData link = new DeepLinkData();
        link.setType("menu");
        link.setId("acme-rewards");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.MENU)
                .putExtra("extra_deep_link_data", link);
        AppContentActivity activity = Robolectric.buildActivity(AppContentActivity.class, intent).setup().visible().get();
        assertTrue(Waits.until(() -> activity.currentFragment instanceof JallaVoFragment
                && ((JallaVoFragment) activity.currentFragment).rewards.size() == 10));
        JallaVoFragment screen = (JallaVoFragment) activity.currentFragment;

        // Replaces the server's rewards with an empty array, so the next fetch returns none.
        server.store().add("rewards", new com.google.gson.JsonArray());
        // The spinner is turned on by hand, as a pull would do, and onRefresh is called directly.
        screen.swipeRefresh.setRefreshing(true);
        screen.onRefresh();

        assertTrue(Waits.until(() -> screen.rewards.isEmpty() && !screen.swipeRefresh.isRefreshing()));
    }

    /** A finger drag up the list, as a user scrolls to its end. */
    private static void drag(RecyclerView list) {
        // Every event shares downTime t. For a list 1000 px high, it goes down at y 990, moves in
        // five 60 px steps to 690 at 10 ms apart, and lifts at 690, moving content toward the
        // list's end.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 300, 0));
    }
}
