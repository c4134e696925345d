/*
 * Drives the content detail screen end to end against a local HTTP server whose URL goes through
 * the app.server_url system property. Each test opens an item the way a list does and waits until
 * the fragment has replaced the handed-over item with the server's copy. It then clicks real views
 * and checks both the fragment's fields and the JSON the server stored. setUp saves the domain,
 * token and user before any activity is built, and tearDown clears the static token and the
 * property so each test starts from a fresh server.
 */
package app.comment.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.ivs.golive.GoLiveActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.FeedVideoItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import utils.AppUtils;

/** A content item's own actions on its detail screen: event answers with guests, live hosting, acknowledgement, review. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailFragmentTest {

    /**
     * Started fresh for each test; its store() JSON is what the assertions read back after each
     * action.
     */
    private StandInServer server;
    /**
     * A plain activity used only to launch from, so its shadow can report the intent that
     * openContentDetails starts.
     */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        DomainModel hub = new DomainModel();
        hub.setId(7);
        hub.setDomain("acme");
        hub.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
        // Signed in as Ada (101).
        NewPreferenceHelper.userToken = "token-ada";
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"id\":101,\"userId\":101,\"firstName\":\"Ada\",\"lastName\":\"Park\"}", UserData.class));
        // Built last, after the domain, token and user are saved.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The token is a static field that would outlive the test, so it is reset along with the
        // property.
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    /**
     * Searches the server's "contents" array on every call, so it reflects any change the app has
     * made; returns null when no id matches.
     */
    private JsonObject stored(int id) {
        for (JsonElement item : server.store().getAsJsonArray("contents")) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens the item as a list or notification hands it over (AppUtils.openContentDetails), once it has loaded. */
    private ContentDetailFragment open(int id) {
        AppUtils.openContentDetails(caller, new Gson().fromJson(stored(id), Content.class));
        // Only the intent is captured here; loaded builds the screen from it so the test drives
        // its lifecycle.
        return loaded(shadowOf(caller).getNextStartedActivity());
    }

    private static ContentDetailFragment loaded(Intent intent) {
        AppContentActivity screen = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        // The cast fails with a ClassCastException if the screen shows any other fragment.
        ContentDetailFragment detail = (ContentDetailFragment) screen.currentFragment;
        // The item as the server gives it replaces the one handed over.
        assertTrue(Waits.until(() -> detail.currentContent != null && detail.currentContent != detail.initialContent));
        return detail;
    }

    @Test
    public void yesWithGuestsOpensTheStepperAndTheServerCountsTheGuests() {
        ContentDetailFragment detail = open(5401);
        // The item starts with RSVP status -1; answering yes below must move it to 1.
        assertTrue(Waits.until(() -> detail.currentContent.getRsvpStatus() == -1));
        assertEquals(View.VISIBLE, detail.rsvpLayout.getVisibility());

        // Yes opens a guest stepper dialog instead of answering at once, and getLatestDialog picks
        // it up.
        detail.yesButton.performClick();
        Dialog stepper = ShadowDialog.getLatestDialog();
        // Two taps on plus set the guest count to 2, the value both the fragment and the stored
        // answer must show.
        stepper.findViewById(R.id.ivPlus).performClick();
        stepper.findViewById(R.id.ivPlus).performClick();
        stepper.findViewById(R.id.btnClaim).performClick();

        assertTrue(Waits.until(() -> detail.currentContent.getRsvpStatus() == 1));
        assertEquals(2, detail.currentContent.getGuestCount());
        assertEquals(5, detail.currentContent.getAttendeeCount()); // Ben and his guest, Ada and her two
        assertEquals(View.VISIBLE, detail.guestCountText.getVisibility());
        // Index 1, because the stored RSVP list already holds one answer at index 0 and the new
        // one follows it.
        JsonObject answer = stored(5401).getAsJsonArray("rsvps").get(1).getAsJsonObject();
        assertEquals(101, answer.get("userId").getAsInt());
        assertEquals(2, answer.get("guestCount").getAsInt());
    }

    @Test
    public void anEventWithoutAVenueLoadsAndAPostShowsNoAnswers() {
        // Item 5402 is stored without a venue; it must still load, with its address row hidden.
        ContentDetailFragment event = open(5402);
        assertEquals("Team call", event.currentContent.getTitle());
        assertEquals(View.GONE, event.eventAddressLayout.getVisibility());

        // The same caller is reused; getNextStartedActivity returns this newer intent because the
        // first one was already taken.
        ContentDetailFragment post = open(5301);
        assertEquals(View.GONE, post.rsvpLayout.getVisibility());
    }

    @Test
    public void theSecondHostGoesLiveOnTheirOwnChannel() {
        ContentDetailFragment detail = open(5403);
        // The tag becomes "go_live" only once the fragment has settled on going live rather than
        // joining, so the click below starts the host path.
        assertTrue(Waits.until(() -> "go_live".equals(detail.joinLiveText.getTag())));

        detail.joinLiveLayout.performClick();

        // The live screen is started from the detail screen's own activity, not from caller.
        Intent live = shadowOf(detail.requireActivity()).getNextStartedActivity();
        assertEquals(GoLiveActivity.class.getName(), live.getComponent().getClassName());
        // The channel ARN and stream key must belong to the signed-in user (101).
        assertEquals("arn:ivs:channel/ada", live.getStringExtra("extra_channel_arn"));
        assertEquals("sk-ada", live.getStringExtra("extra_stream_key"));
    }

    @Test
    public void aPolicyIsAcknowledgedOnceItsBodyHasShown() {
        ContentDetailFragment detail = open(5501);
        // The web view reports the body's page as finished, as a device does.
        shadowOf(detail.webView).getWebViewClient().onPageFinished(detail.webView, "file:///android_asset/");
        // A real body was loaded, not a blank page.
        assertNotEquals("about:blank", shadowOf(detail.webView).getLastLoadedUrl());
        detail.webView.requestLayout(); // the loaded body is laid out; it fits without scrolling
        // The wait covers the layout pass that requestLayout schedules, after which the button
        // becomes enabled.
        assertTrue(Waits.until(() -> detail.acknowledgeButton.isEnabled()));

        detail.acknowledgeButton.performClick();

        assertTrue(Waits.until(() -> detail.currentContent.isAcknowledged()));
        // The server records the acknowledging user's id, 101, as the first entry of
        // acknowledgedBy.
        assertEquals(101, stored(5501).getAsJsonArray("acknowledgedBy").get(0).getAsInt());
        assertEquals(detail.getString(R.string.acknowledged), detail.acknowledgeButton.getText().toString());
    }

    @Test
    public void aReviewerApprovesAPostAndRejectsARecognition() {
        ContentDetailFragment post = open(5601);
        assertTrue(Waits.until(() -> post.approveRejectLayout.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, post.buttonLayout.getVisibility());
        assertTrue(post.approveRejectMessage.getText().toString().contains("submitted by Ben to approve and publish."));
        post.approveButton.performClick();
        // Approving sets status 1; rejecting below sets 2.
        assertTrue(Waits.until(() -> post.currentContent.getApprovalStatus() == 1));
        assertEquals(1, stored(5601).get("approvalStatus").getAsInt());
        // The change goes through the admin status endpoint, a PATCH on the content id.
        assertTrue(server.calls().contains("PATCH /app/admin/content/5601/status"));

        ContentDetailFragment recognition = open(5602);
        assertTrue(Waits.until(() -> recognition.approveRejectLayout.getVisibility() == View.VISIBLE));
        recognition.rejectButton.performClick();
        assertTrue(Waits.until(() -> recognition.currentContent.getApprovalStatus() == 2));
        // After a rejection the buttons are hidden and the message names the current reviewer as
        // "You".
        assertEquals(View.GONE, recognition.buttonLayout.getVisibility());
        assertEquals("Ben's content has been rejected by You", recognition.approveRejectMessage.getText().toString());
        assertEquals(2, stored(5602).get("approvalStatus").getAsInt());
        assertEquals(101, stored(5602).getAsJsonObject("reviewer").get("id").getAsInt());
    }

    @Test
    public void aCampaignVideoOpensItsPostsDetail() {
        // Built without an intent, as the campaign screen that plays videos.
        AppContentActivity campaign = Robolectric.buildActivity(AppContentActivity.class).setup().get();
        // The video carries only its id and URL; the detail screen must fetch post 5301, whose
        // title is checked below.
        campaign.openVideo(new Gson().fromJson("{\"id\":5301,\"url\":\"https://videos.example/5301.mp4\"}", FeedVideoItem.class));

        ContentDetailFragment detail = loaded(shadowOf(campaign).getNextStartedActivity());
        assertEquals("Quarterly results", detail.currentContent.getTitle());
    }
}
