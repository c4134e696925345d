/*
 * Opens CommentsAndLikesActivity through AppUtils.openSocialContent, as a comment notification
 * does, after setup has prepared a test server, a saved domain and a signed-in user. The first
 * test adds comments to the server's store, reads each tab's fragment from the pager adapter, and
 * waits through the rows helper until the expected number of items has loaded. The second test
 * calls the screen's view model directly and checks the content it publishes.
 */
package com.cybenex.content.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.comment.reply.CommentsFragment;
import fragments.LikesFragment;
import fragments.PagedListFragment;
import resources.AppConfig;
import stubs.server.StandInServer;
import testing.Waits;
import utils.AppUtils;

/** The comments and likes screen, opened as a comment notification opens it: its tabs list the post's comments and likers. */
@RunWith(RobolectricTestRunner.class)
public class CommentsAndLikesActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        // The screen needs a current domain and user; domain 7 and user 101, Ada Park, are saved
        // before any activity is built.
        DomainModel hub = new DomainModel();
        hub.setId(7);
        hub.setDomain("acme");
        hub.setTitle("Acme");
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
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

    /**
     * Re-measures and lays out the list, 1000 by 20000 pixels, on each poll so that rows arriving
     * later are bound too; it returns once the fragment holds exactly count items and fails the
     * test if that never happens.
     */
    private static RecyclerView rows(PagedListFragment<?> tab, int count) {
        RecyclerView list = tab.requireView().findViewById(R.id.rvPagedList);
        assertTrue(Waits.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 20000);
            return tab.items.size() == count;
        }));
        return list;
    }

    @Test
    public void aCommentNotificationOpensTheTabsThatListThePostsCommentsPageByPageAndItsLikers() throws Exception {
        // Adds ten comments, ids 2400 to 2409, by user 102 on content 2001, on top of the comments
        // already on the server, so the list runs past its first page.
        JsonArray comments = server.store().getAsJsonArray("comments");
        for (int i = 0; i < 10; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", 2400 + i);
            comment.addProperty("contentId", 2001);
            comment.addProperty("userId", 102);
            comment.addProperty("text", "Comment " + i);
            comment.addProperty("createdAt", "2024-05-04T10:00:00Z");
            comments.add(comment);
        }
        // A plain activity acts as the caller; openSocialContent starts the screen, and the
        // recorded intent builds it, so the screen gets the same extras.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SocialFeedDataModel post = new Gson().fromJson("{\"id\":2001,\"permissions\":{\"canComment\":true,\"canLike\":true,\"canViewComment\":true}}",
                SocialFeedDataModel.class);
        AppUtils.openSocialContent(caller, true, post);
        CommentsAndLikesActivity screen = Robolectric.buildActivity(CommentsAndLikesActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();

        // Both tabs show, with the comments tab selected first.
        assertEquals(2, screen.tabLayout.getTabCount());
        assertEquals(View.VISIBLE, screen.tabLayout.getVisibility());
        assertEquals(0, screen.viewPager.getCurrentItem());
        CommentsFragment commentsTab = (CommentsFragment) screen.pagerAdapter.getItem(0);
        RecyclerView list = rows(commentsTab, 12); // a first page of 10, then the 2 older ones as the end shows
        assertTrue(server.calls().contains("GET /app/content/action/2001/comment?offset=10"));
        // The last added comment is listed first, and a comment already on the server, Count me
        // in, is listed last.
        assertEquals("Comment 9", commentsTab.items.get(0).getText());
        assertEquals("Count me in", commentsTab.items.get(11).getText());
        // Rows show the author's name; user 102 appears as Ben Ortiz.
        assertEquals("Ben Ortiz", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCommentUser)).getText().toString());

        // The likes tab's view exists only after the pager moves to it, so the test waits for it
        // before reading rows.
        screen.viewPager.setCurrentItem(1);
        Waits.until(() -> screen.pagerAdapter.getItem(1).getView() != null);
        LikesFragment likesTab = (LikesFragment) screen.pagerAdapter.getItem(1);
        RecyclerView likers = rows(likesTab, 1);
        assertEquals("Ben Ortiz", ((TextView) likers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUserName)).getText().toString());
        assertTrue(server.calls().contains("GET /app/content/action/2001/like?offset=0"));
    }

    @Test
    public void theScreensContentModelPostsTheContentItWasGivenForAPage() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A post with only an id is enough to open the screen here.
        AppUtils.openSocialContent(caller, true, new Gson().fromJson("{\"id\":2001}", SocialFeedDataModel.class));
        CommentsAndLikesActivity screen = Robolectric.buildActivity(CommentsAndLikesActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        screen.viewModel.loadPagedContent(0);

        assertTrue(Waits.until(() -> screen.viewModel.getPagedContentLiveData().getValue() != null));
        assertEquals("Team offsite", screen.viewModel.getPagedContentLiveData().getValue().getTitle());
        assertTrue(server.calls().contains("GET /app/content?offset=0&type=1"));
    }
}
