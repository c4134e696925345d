package app.comment.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.activities.NestedCommentsActivity;
import com.cybenex.content.new_models.Comment;
import com.cybenex.dashboard.fragments.SortBottomSheetFragment;

import app.ui.dialogs.EditCommentDialog;
import com.cybenex.preferences.NewPreferenceHelper;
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

import java.time.Duration;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.Waits;

/** A comment with its replies, opened as SearchResultsFragment opens it (NestedCommentsActivity): reply, like, delete. */
@RunWith(RobolectricTestRunner.class)
public class CommentRepliesFragmentTest {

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
        // Signed in as Ada (101): comment 2101 on post 2001 is hers, its reply 2201 is Ben's.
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

    private CommentRepliesFragment open() {
        Bundle bundle = new Bundle();
        bundle.putInt("content_id", 2001);
        bundle.putInt("comment_id", 2101);
        bundle.putInt("reply_id", 0);
        bundle.putBoolean("extra_can_comment", true);
        bundle.putBoolean("extra_can_like", true);
        bundle.putBoolean("extra_can_view_comment", true);
        bundle.putString("navigated_from", "onLoadMoreComment");
        bundle.putString("comment_text", "Count me in");
        bundle.putParcelable("extra_main_comment", new Gson().fromJson(
                "{\"id\":2101,\"text\":\"Count me in\",\"user\":{\"id\":101,\"firstName\":\"Ada\",\"lastName\":\"Park\"}}", Comment.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NestedCommentsActivity.class).putExtras(bundle);
        NestedCommentsActivity activity = Robolectric.buildActivity(NestedCommentsActivity.class, intent).setup().get();
        CommentRepliesFragment screen = (CommentRepliesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CommentRepliesFragment.class.getName());
        assertTrue(Waits.until(() -> screen.replies != null && screen.replies.size() == 1));
        return screen;
    }

    /** Ben (102) wrote reply 2201. */
    private static void signInAsBen() {
        NewPreferenceHelper.userToken = "token-ben";
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"id\":102,\"userId\":102,\"firstName\":\"Ben\",\"lastName\":\"Ortiz\"}", UserData.class));
    }

    private JsonObject stored(String list, int id) {
        for (JsonElement item : server.store().getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void postedReplyShowsInTheList() {
        CommentRepliesFragment screen = open();
        assertEquals("Great, see you there", screen.replies.get(0).getText());

        screen.editText.setText("See you at noon");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.editorView.getIvSend().performClick();

        assertTrue(Waits.until(() -> screen.replies.size() == 2));
        assertEquals("See you at noon", screen.replies.get(1).getText());
        assertEquals(2, server.store().getAsJsonArray("commentReplies").size());
    }

    @Test
    public void ownReplyIsDeletedAfterConfirming() {
        signInAsBen();
        CommentRepliesFragment screen = open();
        row(screen.commentsRecycler, 0).itemView.findViewById(R.id.ivReplyMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SortBottomSheetFragment menu = (SortBottomSheetFragment) screen.getActivity().getSupportFragmentManager().findFragmentByTag("Menus");
        row(menu.getView().findViewById(R.id.rvSortOptions), 0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        assertTrue(Waits.until(() -> screen.replies.isEmpty()));
        assertEquals(null, stored("commentReplies", 2201));
    }

    @Test
    public void replyEditedAfterALikeShowsItsNewText() {
        signInAsBen();
        CommentRepliesFragment screen = open();
        row(screen.commentsRecycler, 0).itemView.findViewById(R.id.tvReplyLike).performClick();
        assertTrue(Waits.until(() -> screen.replies.get(0).isLiked()));
        row(screen.commentsRecycler, 0).itemView.findViewById(R.id.ivReplyMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SortBottomSheetFragment menu = (SortBottomSheetFragment) screen.getActivity().getSupportFragmentManager().findFragmentByTag("Menus");
        row(menu.getView().findViewById(R.id.rvSortOptions), 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditCommentDialog edit = (EditCommentDialog) screen.getActivity().getSupportFragmentManager()
                .findFragmentByTag(EditCommentDialog.class.getName());
        edit.editorView.getEtComment().setText("Great, see you at noon");
        edit.editorView.getTvUpdateComment().performClick();

        assertTrue(Waits.until(() -> "Great, see you at noon".equals(screen.replies.get(0).getText())));
        assertEquals("Great, see you at noon", stored("commentReplies", 2201).get("text").getAsString());
    }

    @Test
    public void replyIsLiked() {
        CommentRepliesFragment screen = open();
        RecyclerView list = screen.commentsRecycler;
        row(list, 0).itemView.findViewById(R.id.tvReplyLike).performClick();
        assertTrue(Waits.until(() -> stored("commentReplies", 2201).has("likedBy")
                && stored("commentReplies", 2201).getAsJsonArray("likedBy").contains(new JsonPrimitive(101))));
        assertTrue(Waits.until(() -> screen.replies.get(0).isLiked()));
    }
}
