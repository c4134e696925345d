/*
 * Tests one social post shown in AppContentActivity against a local server whose URL goes into the
 * app.server_url system property. setUp must run before any activity is built: it saves the acme
 * domain and signs in user 101. tearDown resets the shared static preference fields and closes the
 * server. Each test opens a post with open(), waits with Waits.until for the fragment's feedModel
 * to load, and then drives the screen by taps, toolbar menu items, dialogs or a local broadcast.
 * It then checks the fragment's fields and the server's JSON store, read through storedPost.
 */
package com.cybenex.dashboard.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.comment.FlagCommentDialog;
import resources.AppConfig;
import stubs.server.StandInServer;
import testing.Waits;

/** One social post opened from the stand-in server as AppContentActivity hosts it: like, delete, flag, translate, errors. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedDetailFragmentTest {

    private StandInServer server;
    private AppContentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The property is set before any activity exists, so every screen built by open() sees
        // this test's server; tearDown clears it so a later test cannot reach a closed server.
        System.setProperty("app.server_url", server.url());
        DomainModel hub = new DomainModel();
        hub.setId(7);
        hub.setDomain("acme");
        hub.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
        // Signed in as Ada (user 101); post 2001 is Ben's, 2002 Ada's.
        NewPreferenceHelper.userToken = "token-ada";
        // User id 101 here is the value the like test later expects to find in the post's likedBy
        // array on the server.
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"id\":101,\"userId\":101,\"firstName\":\"Ada\",\"lastName\":\"Park\"}", UserData.class));
        NewPreferenceHelper.language = "en";
    }

    @After
    public void tearDown() {
        // These are static fields that outlive one test, and the translate test switches language
        // to "es" and "de", so both are put back here.
        NewPreferenceHelper.userToken = "";
        NewPreferenceHelper.language = "en";
        System.clearProperty("app.server_url");
        server.close();
    }

    /**
     * Builds the activity with extras naming the details screen and the post id, then polls the
     * fragment manager until a SocialFeedDetailFragment exists and its rootView3 is set; the
     * one-element array lets the lambda hand the fragment out, and if several match, the last one
     * wins.
     */
    private SocialFeedDetailFragment open(int feedId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.SOCIAL_FEED_DETAILS)
                .putExtra("EXTRA_FEED_ID", feedId);
        activity = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        SocialFeedDetailFragment[] screen = new SocialFeedDetailFragment[1];
        assertTrue(Waits.until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SocialFeedDetailFragment) {
                    screen[0] = (SocialFeedDetailFragment) f;
                }
            }
            return screen[0] != null && screen[0].rootView3 != null;
        }));
        return screen[0];
    }

    private static void tap(View view) {
        // Moves the Robolectric clock one second forward before each click, so taps in the same
        // test, such as the two on the translate link, are at least a second apart in app time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Scans the server's socialPosts array linearly and returns null when no post has the id,
     * which the delete test uses to detect removal.
     */
    private JsonObject storedPost(int id) {
        for (JsonElement post : server.store().getAsJsonArray("socialPosts")) {
            if (post.getAsJsonObject().get("id").getAsInt() == id) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    /** Taps an item of the post's toolbar menu (built once the post is loaded). */
    private void choose(SocialFeedDetailFragment screen, int menuItemId) {
        // Toolbar items appear only after the post loads, so this waits for the item to exist and
        // be visible before invoking it with no flags.
        assertTrue(Waits.until(() -> screen.toolbar3.getMenu().findItem(menuItemId) != null
                && screen.toolbar3.getMenu().findItem(menuItemId).isVisible()));
        screen.toolbar3.getMenu().performIdentifierAction(menuItemId, 0);
    }

    @Test
    public void openedPostIsLikedOnTheServer() {
        SocialFeedDetailFragment screen = open(2001);
        assertTrue(Waits.until(() -> screen.feedModel != null && screen.feedModel.getId() == 2001));
        // Post 2001 starts with one like, so a single like from user 101 must bring the count to
        // 2.
        assertEquals(1, screen.feedModel.getLikeCount());
        assertEquals("Team lunch on Friday #fun", screen.descriptionView.getText().toString());

        tap(screen.likeLayout);

        assertTrue(Waits.until(() -> storedPost(2001).getAsJsonArray("likedBy").contains(new JsonPrimitive(101))));
        assertTrue(Waits.until(() -> screen.feedModel.isLiked() && screen.feedModel.getLikeCount() == 2));
    }

    @Test
    public void aLikeFromAnotherScreenIsShownAfterBookmarking() {
        SocialFeedDetailFragment screen = open(2001);
        assertTrue(Waits.until(() -> screen.feedModel != null && screen.feedModel.getId() == 2001));
        // Calls onClick directly rather than through tap, so the clock is not advanced for the
        // bookmark.
        screen.onClick(screen.bookmarkLayout);
        assertTrue(Waits.until(() -> screen.feedModel.isBookmarked()));

        // A parcel round trip gives a separate copy of the model, so setting a like count of 5 on
        // it leaves screen.feedModel untouched until the broadcast below delivers the copy.
        Parcel parcel = Parcel.obtain();
        screen.feedModel.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SocialFeedDataModel liked = SocialFeedDataModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        liked.setLikeCount(5);
        // The broadcast carries the modified copy, the post id 2001 and action code 1; the
        // fragment's count can reach 5 only by handling this broadcast.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("social_feed_object_update_action")
                .putExtra("extra_social_feed", liked)
                .putExtra("extra_social_feed_id", 2001)
                .putExtra("extra_social_feed_action", 1));

        assertTrue(Waits.until(() -> screen.feedModel.getLikeCount() == 5));
    }

    @Test
    public void confirmedDeleteRemovesTheOwnPostAndLeaves() {
        // Post 2002 belongs to Ada, the signed-in user, so the delete item is offered.
        SocialFeedDetailFragment screen = open(2002);
        assertTrue(Waits.until(() -> screen.feedModel != null));
        choose(screen, R.id.action_delete);

        // Confirms through the OK button of the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        assertTrue(Waits.until(() -> storedPost(2002) == null));
        assertTrue(Waits.until(() -> activity.isFinishing()));
    }

    @Test
    public void flaggingAnothersPostStoresTheReasonOnceAndThenRefuses() {
        SocialFeedDetailFragment screen = open(2001);
        assertTrue(Waits.until(() -> screen.feedModel != null));
        choose(screen, R.id.action_flag);
        FlagCommentDialog[] shown = new FlagCommentDialog[1];
        // Assigns inside the condition so the dialog found by its class-name tag is kept; the wait
        // also requires its view, because the radio group and submit button are looked up through
        // it.
        assertTrue(Waits.until(() -> (shown[0] = (FlagCommentDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(FlagCommentDialog.class.getName())) != null && shown[0].getView() != null));
        FlagCommentDialog sheet = shown[0];
        android.widget.RadioGroup reasons = sheet.getView().findViewById(R.id.rgFlagReasons);
        reasons.check(reasons.getChildAt(0).getId());
        sheet.getView().findViewById(R.id.btnFlagSubmit).performClick();

        assertTrue(Waits.until(() -> screen.feedModel.isFlagged()));
        // Exactly one reason is stored on the server for a single submission.
        assertEquals(1, storedPost(2001).getAsJsonArray("flagReasons").size());

        choose(screen, R.id.action_flag);
        // A second flag attempt on an already flagged post only shows this toast.
        assertEquals(activity.getString(R.string.info_msg_already_flagged), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void translateShowsTheTranslationAndAMissingOneHidesTheLink() {
        // Language must be set before open(), because the screen is built with it.
        NewPreferenceHelper.language = "es";
        SocialFeedDetailFragment screen = open(2001);
        assertTrue(Waits.until(() -> screen.feedModel != null));
        View translate = screen.descriptionView.findViewById(R.id.v2_expandable_translate);

        tap(translate);

        // The first tap waits for the Spanish text from the server. The second tap is checked at
        // once, with no wait, to show that the original text is restored.
        assertTrue(Waits.until(() -> "Almuerzo del equipo el viernes #fun".equals(screen.descriptionView.getText().toString())));
        tap(translate);
        assertEquals("Team lunch on Friday #fun", screen.descriptionView.getText().toString());

        NewPreferenceHelper.language = "de";
        // A second activity is built for the same post under "de"; the server has no German
        // translation, so the link is expected to hide and the text to stay unchanged.
        SocialFeedDetailFragment other = open(2001);
        assertTrue(Waits.until(() -> other.feedModel != null));
        tap(other.descriptionView.findViewById(R.id.v2_expandable_translate));

        assertTrue(Waits.until(() -> other.descriptionView.findViewById(R.id.v2_expandable_translate).getVisibility() == View.GONE));
        assertEquals("Team lunch on Friday #fun", other.descriptionView.getText().toString());
    }

    @Test
    public void editOpensTheComposerTitledAsAnEdit() {
        SocialFeedDetailFragment screen = open(2002);
        assertTrue(Waits.until(() -> screen.feedModel != null));
        choose(screen, R.id.action_edit);

        // The edit item starts the composer for a result, and that same intent is used to build
        // PostFeedActivityNew.
        Intent edit = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        PostFeedActivityNew composer = Robolectric.buildActivity(PostFeedActivityNew.class, edit).setup().get();
        assertEquals("Update post", composer.getSupportActionBar().getTitle().toString());
        assertEquals(composer.getString(R.string.update_capital), composer.postButton.getText().toString());
    }

    @Test
    public void unknownPostShowsTheServersError() {
        // No post with id 9999 exists in the store, so the empty-state layout must show and the
        // error must not take the toast route.
        SocialFeedDetailFragment screen = open(9999);
        assertTrue(Waits.until(() -> screen.emptyStateLayout.getVisibility() == View.VISIBLE));
        assertFalse(screen.shouldUseToast());
    }
}
