/*
 * Robolectric tests of CommentRepliesFragment inside NestedCommentsActivity, talking to a local
 * StandInServer whose store holds comment 2101 on content 2001 and its one reply 2201. setUp saves
 * a domain, a token and user 101, and tearDown restores the token, the language and the server
 * property. open builds the activity from an extras bundle and waits for the single reply. The
 * tests then tap rows of the replies list, the reply menu sheet and the editor. They check the
 * fragment's replies list, the server's store and call log, and the toasts and dialogs shown.
 * signInAsBen switches to user 102, the reply's author, before open is called.
 */
package app.comment.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.activities.NestedCommentsActivity;
import com.cybenex.content.new_models.Comment;
import com.cybenex.dashboard.fragments.SortBottomSheetFragment;
import com.cybenex.hemediapicker.album.AlbumFile;

import app.comment.FlagCommentDialog;
import app.ui.dialogs.EditCommentDialog;
import com.cybenex.preferences.NewPreferenceHelper;
import com.giphy.sdk.core.models.Media;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import resources.AppConfig;
import stubs.server.StandInServer;
import testing.Waits;

/** A comment with its replies, opened as SearchResultsFragment opens it (NestedCommentsActivity): reply, like, delete. */
@RunWith(RobolectricTestRunner.class)
public class CommentRepliesFragmentTest {

    private StandInServer server;
    /**
     * Read when the test object is created, before any test changes it, so tearDown can put it
     * back after the Spanish test.
     */
    private final String language = NewPreferenceHelper.language;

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
        NewPreferenceHelper.language = language;
        System.clearProperty("app.server_url");
        server.close();
    }

    private CommentRepliesFragment open() {
        // Plain opening: there is no reply to edit (replyId 0), and the comment text is the seeded
        // one.
        return open("onLoadMoreComment", 0, "Count me in");
    }

    /**
     * navigatedFrom, replyId and commentText decide how the screen opens; "onEditChildComment"
     * with 2201 opens the composer on that reply, as the composer-edit test shows.
     */
    private CommentRepliesFragment open(String navigatedFrom, int replyId, String commentText) {
        Bundle bundle = new Bundle();
        bundle.putInt("content_id", 2001);
        bundle.putInt("comment_id", 2101);
        bundle.putInt("reply_id", replyId);
        bundle.putBoolean("extra_can_comment", true);
        bundle.putBoolean("extra_can_like", true);
        bundle.putBoolean("extra_can_view_comment", true);
        bundle.putString("navigated_from", navigatedFrom);
        bundle.putString("comment_text", commentText);
        // The main comment travels as a Parcelable built from JSON, with author 101.
        bundle.putParcelable("extra_main_comment", new Gson().fromJson(
                "{\"id\":2101,\"text\":\"Count me in\",\"user\":{\"id\":101,\"firstName\":\"Ada\",\"lastName\":\"Park\"}}", Comment.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NestedCommentsActivity.class).putExtras(bundle);
        NestedCommentsActivity activity = Robolectric.buildActivity(NestedCommentsActivity.class, intent).setup().get();
        // The activity adds the fragment under its class name, so that name is the tag to look it
        // up by.
        CommentRepliesFragment screen = (CommentRepliesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CommentRepliesFragment.class.getName());
        // Waits for the server's single seeded reply, so every test starts from that one row at
        // index 0.
        assertTrue(Waits.until(() -> screen.replies != null && screen.replies.size() == 1));
        return screen;
    }

    /** Ben (102) wrote reply 2201. */
    private static void signInAsBen() {
        // Called before open in every test that uses it, so the screen is built for user 102.
        NewPreferenceHelper.userToken = "token-ben";
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"id\":102,\"userId\":102,\"firstName\":\"Ben\",\"lastName\":\"Ortiz\"}", UserData.class));
    }

    /**
     * Finds an item by id in one of the store's lists with a linear scan; it returns null when the
     * id is absent, which the delete test checks.
     */
    private JsonObject stored(String list, int id) {
        for (JsonElement item : server.store().getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Idles first so pending adapter updates are applied, then measures and lays out 1000 by
        // 3000 px so the row's view holder exists; otherwise findViewHolderForAdapterPosition
        // returns null.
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
        // One seeded reply plus the new one, so the list and the store both hold two.
        assertEquals(2, server.store().getAsJsonArray("commentReplies").size());
    }

    @Test
    public void ownReplyIsDeletedAfterConfirming() {
        signInAsBen();
        CommentRepliesFragment screen = open();
        row(screen.commentsRecycler, 0).itemView.findViewById(R.id.ivReplyMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply menu is a SortBottomSheetFragment tagged "Menus".
        SortBottomSheetFragment menu = (SortBottomSheetFragment) screen.getActivity().getSupportFragmentManager().findFragmentByTag("Menus");
        // On the user's own reply, option 0 deletes it, and btnOk confirms in the dialog that
        // follows.
        row(menu.getView().findViewById(R.id.rvSortOptions), 0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        assertTrue(Waits.until(() -> screen.replies.isEmpty()));
        // The reply is gone from the server as well, not only from the list.
        assertEquals(null, stored("commentReplies", 2201));
    }

    @Test
    public void replyEditedAfterALikeShowsItsNewText() {
        signInAsBen();
        CommentRepliesFragment screen = open();
        row(screen.commentsRecycler, 0).itemView.findViewById(R.id.tvReplyLike).performClick();
        // The like has to land before editing, so the edit is checked against a reply that has
        // already changed once.
        assertTrue(Waits.until(() -> screen.replies.get(0).isLiked()));
        row(screen.commentsRecycler, 0).itemView.findViewById(R.id.ivReplyMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SortBottomSheetFragment menu = (SortBottomSheetFragment) screen.getActivity().getSupportFragmentManager().findFragmentByTag("Menus");
        // On an own reply, option 1 opens EditCommentDialog.
        row(menu.getView().findViewById(R.id.rvSortOptions), 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditCommentDialog edit = (EditCommentDialog) screen.getActivity().getSupportFragmentManager()
                .findFragmentByTag(EditCommentDialog.class.getName());
        edit.editorView.getEtComment().setText("Great, see you at noon");
        edit.editorView.getTvUpdateComment().performClick();

        // Both the list row and the stored reply must show the new text.
        assertTrue(Waits.until(() -> "Great, see you at noon".equals(screen.replies.get(0).getText())));
        assertEquals("Great, see you at noon", stored("commentReplies", 2201).get("text").getAsString());
    }

    @Test
    public void replyWithAPhotoUploadsItFirstAndPostsItsMediaId() throws Exception {
        CommentRepliesFragment screen = open();
        File photo = File.createTempFile("lunch", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        AlbumFile picked = new AlbumFile();
        picked.setPath(photo.getAbsolutePath());
        ArrayList<AlbumFile> files = new ArrayList<>();
        files.add(picked);
        // What the album picker hands back.
        screen.onMediaSelected(files);
        screen.editText.setText("Menu attached");
        screen.editorView.getIvSend().performClick();

        // The store grows from 1 to 2 replies only after the upload. The media entry is then
        // marked uploaded, carries the file's name, and is linked from the reply by its id.
        assertTrue(Waits.until(() -> server.store().getAsJsonArray("commentReplies").size() == 2));
        JsonObject media = server.store().getAsJsonArray("media").get(0).getAsJsonObject();
        assertTrue(media.get("uploaded").getAsBoolean());
        assertEquals(photo.getName(), media.get("name").getAsString());
        JsonObject reply = server.store().getAsJsonArray("commentReplies").get(1).getAsJsonObject();
        assertEquals(media.get("id").getAsInt(), reply.getAsJsonArray("media").get(0).getAsJsonObject().get("id").getAsInt());
        assertTrue(Waits.until(() -> screen.replies.size() == 2));
    }

    @Test
    public void replyWithAGifPostsTheGif() {
        CommentRepliesFragment screen = open();
        screen.editorView.getIvGif().performClick();
        // A minimal Media parsed from JSON, with id gif42 and one original image URL.
        Media gif = new Gson().fromJson("{\"id\":\"gif42\",\"images\":{\"original\":"
                + "{\"url\":\"https://media.example/gif42.gif\",\"gifUrl\":\"https://media.example/gif42.gif\"}}}", Media.class);
        // A GIF tapped in the picker.
        screen.giphySelectionView.select(gif);
        // The chosen GIF has to show in the editor before send is tapped.
        assertTrue(screen.editorView.getGphSelectedMediaView().isItemAvailable());
        screen.editorView.getIvSend().performClick();

        assertTrue(Waits.until(() -> server.store().getAsJsonArray("commentReplies").size() == 2));
        // The reply stores the GIF's id and URL under "giphy".
        JsonObject giphy = server.store().getAsJsonArray("commentReplies").get(1).getAsJsonObject().getAsJsonObject("giphy");
        assertEquals("gif42", giphy.get("id").getAsString());
        assertEquals("https://media.example/gif42.gif", giphy.get("url").getAsString());

        // Tapping the posted GIF opens the GIF viewer, which loads it by its Giphy id.
        assertTrue(Waits.until(() -> screen.replies.size() == 2));
        row(screen.commentsRecycler, 1).itemView.findViewById(R.id.gphReply).performClick();
        Intent viewer = shadowOf(screen.getActivity()).getNextStartedActivity();
        // The viewer is started with the GIF's id as its giphyId extra.
        assertEquals("gif42", viewer.getStringExtra("giphyId"));
    }

    @Test
    public void failedUploadIsShownAndNothingIsPosted() {
        CommentRepliesFragment screen = open();
        AlbumFile gone = new AlbumFile();
        // A path in the cache dir that is never created, so the upload cannot read the file.
        gone.setPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.jpg").getAbsolutePath());
        ArrayList<AlbumFile> files = new ArrayList<>();
        files.add(gone);
        screen.onMediaSelected(files);
        screen.editorView.getIvSend().performClick();

        String failed = screen.getString(R.string.v1_upload_failed);
        // The failure shows as a dialog whose tvUploadTitle reads v1_upload_failed.
        assertTrue(Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvUploadTitle) != null
                && failed.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvUploadTitle)).getText().toString())));
        // Still only the seeded reply: nothing is posted after the failed upload.
        assertEquals(1, server.store().getAsJsonArray("commentReplies").size());
    }

    @Test
    public void emptyOrOverlongReplyIsRefused() {
        CommentRepliesFragment screen = open();
        screen.editText.setText("   ");
        screen.editorView.getIvSend().performClick();
        // Text of only spaces counts as empty: the enter_comment toast appears and nothing is
        // posted.
        assertEquals(screen.getString(R.string.enter_comment), ShadowToast.getTextOfLatestToast());

        // 1001 'a' characters, one over the 1000 limit named in the error_length toast.
        screen.editText.setText(new String(new char[1001]).replace('\0', 'a'));
        screen.editorView.getIvSend().performClick();
        assertEquals(screen.getString(R.string.error_length, screen.getString(R.string.comment), 1000), ShadowToast.getTextOfLatestToast());
        // Idles so that any queued request would have reached the server before the log is checked
        // for POST calls.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.calls().stream().noneMatch(call -> call.startsWith("POST")));
    }

    @Test
    public void anothersReplyIsFlaggedWithAReason() {
        CommentRepliesFragment screen = open();
        row(screen.commentsRecycler, 0).itemView.findViewById(R.id.ivReplyMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SortBottomSheetFragment menu = (SortBottomSheetFragment) screen.getActivity().getSupportFragmentManager().findFragmentByTag("Menus");
        // On another user's reply, option 0 flags it instead of deleting it.
        row(menu.getView().findViewById(R.id.rvSortOptions), 0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FlagCommentDialog sheet = (FlagCommentDialog) screen.getActivity().getSupportFragmentManager()
                .findFragmentByTag(FlagCommentDialog.class.getName());
        RadioGroup reasons = sheet.getView().findViewById(R.id.rgFlagReasons);
        // The first listed reason is checked before submitting.
        reasons.check(reasons.getChildAt(0).getId());
        sheet.getView().findViewById(R.id.btnFlagSubmit).performClick();

        assertTrue(Waits.until(() -> stored("commentReplies", 2201).has("flagReasons")));
        // The server records the flagging user, 101, along with the reasons.
        assertTrue(stored("commentReplies", 2201).getAsJsonArray("flaggedBy").contains(new JsonPrimitive(101)));
        assertTrue(Waits.until(() -> screen.getString(R.string.success_flag_comment).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void commentIsTranslatedIntoTheUsersLanguage() {
        // Changes NewPreferenceHelper.language, which tearDown restores from the saved field.
        NewPreferenceHelper.setLanguage(RuntimeEnvironment.getApplication(), "es");
        CommentRepliesFragment screen = open();
        // The third child of commentTextView is tapped, and the comment's text is then expected to
        // read as the server's Spanish version.
        screen.commentTextView.getChildAt(2).performClick();

        assertTrue(Waits.until(() -> "Cuenta conmigo".equals(screen.commentTextView.getText().toString())));
        // The request names content 2001, comment 2101 and the language es.
        assertTrue(server.calls().contains("GET /app/content/2001/comment/2101/translate?language=es"));
    }

    @Test
    public void replyIsLiked() {
        CommentRepliesFragment screen = open();
        RecyclerView list = screen.commentsRecycler;
        row(list, 0).itemView.findViewById(R.id.tvReplyLike).performClick();
        // Waits until likedBy exists and holds 101, since the array may be absent before the first
        // like.
        assertTrue(Waits.until(() -> stored("commentReplies", 2201).has("likedBy")
                && stored("commentReplies", 2201).getAsJsonArray("likedBy").contains(new JsonPrimitive(101))));
        assertTrue(Waits.until(() -> screen.replies.get(0).isLiked()));
    }

    @Test
    public void draftBeingTypedStaysWhenAReplyIsLiked() {
        CommentRepliesFragment screen = open();
        screen.editText.setText("See you at noon");
        row(screen.commentsRecycler, 0).itemView.findViewById(R.id.tvReplyLike).performClick();
        assertTrue(Waits.until(() -> screen.replies.get(0).isLiked()));

        // The composer text survives the like and the list update that follows it.
        assertEquals("See you at noon", screen.editText.getText().toString());
    }

    @Test
    public void replyEditedInTheComposerAfterALikeShowsItsNewText() {
        signInAsBen();
        // Opens the composer on reply 2201, so send updates that reply instead of adding a new
        // one.
        CommentRepliesFragment screen = open("onEditChildComment", 2201, "Great, see you there");
        row(screen.commentsRecycler, 0).itemView.findViewById(R.id.tvReplyLike).performClick();
        assertTrue(Waits.until(() -> screen.replies.get(0).isLiked()));
        screen.editText.setText("Great, see you at noon");
        screen.editorView.getIvSend().performClick();

        // The stored reply and the listed one both take the new text, even though the row was
        // changed by the like first.
        assertTrue(Waits.until(() -> "Great, see you at noon".equals(stored("commentReplies", 2201).get("text").getAsString())));
        assertTrue(Waits.until(() -> "Great, see you at noon".equals(screen.replies.get(0).getText())));
    }

    @Test
    public void repliesPastTheFirstPageLoadWhenTheListIsAtItsBottom() {
        CommentRepliesFragment screen = open();
        // Its one reply already reaches the bottom, where an empty second page is asked for; that
        // load ends before the refresh, so it cannot clear the refreshed page.
        Waits.until(() -> !screen.viewModel.hasMoreReplies());
        // Ten more replies: the last one is on the second page.
        for (int i = 1; i <= 10; i++) {
            // Copies of 2201 with ids 2202 to 2211 and texts "Reply 1" to "Reply 10", making 11
            // replies in all.
            JsonObject reply = stored("commentReplies", 2201).deepCopy();
            reply.addProperty("id", 2201 + i);
            reply.addProperty("text", "Reply " + i);
            server.store().getAsJsonArray("commentReplies").add(reply);
        }
        screen.onRefresh();
        // Eleven replies with the last one on page two leave ten on the first page, so there are
        // at least ten after onRefresh.
        assertTrue(Waits.until(() -> screen.replies.size() >= 10));
        // Scrolled to the very bottom of the first page.
        assertTrue(Waits.until(() -> {
            // The scroll target is the content height minus the visible height, the largest
            // offset; it is recomputed on each poll while the rows settle.
            screen.scrollView.scrollTo(0, screen.scrollView.getChildAt(0).getMeasuredHeight() - screen.scrollView.getMeasuredHeight());
            return screen.replies.size() == 11;
        }));
        // Index 0 holds id 2211, the highest id, which the list puts first.
        assertEquals("Reply 10", screen.replies.get(0).getText());
    }

    @Test
    public void sendCanBeTappedAgainAfterTheUploadUrlRequestFails() throws Exception {
        CommentRepliesFragment screen = open();
        File photo = File.createTempFile("lunch", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        AlbumFile picked = new AlbumFile();
        picked.setPath(photo.getAbsolutePath());
        ArrayList<AlbumFile> files = new ArrayList<>();
        files.add(picked);
        screen.onMediaSelected(files);
        screen.editText.setText("Menu attached");
        // The connection drops before the upload URL is asked for.
        server.close();
        // With the server closed, the request for the upload URL fails before anything is posted,
        // and the connection_issue toast reports it.
        screen.editorView.getIvSend().performClick();

        assertTrue(Waits.until(() -> screen.getString(R.string.connection_issue).equals(ShadowToast.getTextOfLatestToast())));
        // Send is enabled again after the failure, so the user can retry.
        assertTrue(screen.editorView.getIvSend().isEnabled());
    }
}
