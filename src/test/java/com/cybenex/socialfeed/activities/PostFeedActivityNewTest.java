/*
 * Drives the post composer against a local test server and checks what it stores. Tests open the
 * screen with an intent for a channel, for an edit, or one produced by sharing a photo into the
 * app. They type text, press post and wait for the screen to finish. Then they read the server's
 * stored JSON lists `socialPosts` and `media` and its log of calls. `shareAPhoto` follows a shared
 * image through the splash screen, the share handler, the media preview and the channel picker
 * before the test posts. A failed upload keeps the screen open and stores no post.
 */
package com.cybenex.socialfeed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.app.activities.EnterKeyScreenActivity;
import com.cybenex.app.activities.SplashScreen;
import com.cybenex.base.ShareIntentData;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.hemediapicker.album.app.album.SelectedListActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;

import api.ApiClient;
import app.ui.dialogs.SchedulePostDialog;
import resources.AppHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;
import testing.Waits;

/** Writing a social post: a new post, an edit, content shared into the app; the server stores what is posted. */
@RunWith(RobolectricTestRunner.class)
public class PostFeedActivityNewTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        // Requests carry this token. The author id asserted later is filled in on the server side,
        // since the intent carries only the channel.
        NewPreferenceHelper.userToken = "token-ada";
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    private static PostFeedActivityNew open(Intent intent) {
        // Setting the class lets intents captured from other screens open this activity too.
        intent.setClass(RuntimeEnvironment.getApplication(), PostFeedActivityNew.class);
        return Robolectric.buildActivity(PostFeedActivityNew.class, intent).setup().get();
    }

    /**
     * Request code 13 comes back as `extra_social_feed_action` in the result of a new post.
     */
    private static Intent inChannel(int id, String name) {
        SocialChannelModel channel = new SocialChannelModel();
        channel.setId(id);
        channel.setName(name);
        return new Intent().putExtra("extra_is_from_channel", true).putExtra("extra_social_channel", channel)
                .putExtra("activity_result_request_code", 13);
    }

    /**
     * Linear scan by id. Returns null when no stored post has that id.
     */
    private JsonObject storedPost(int id) {
        for (JsonElement post : server.store().getAsJsonArray("socialPosts")) {
            if (post.getAsJsonObject().get("id").getAsInt() == id) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject lastPost() {
        return lastOf("socialPosts");
    }

    private JsonObject lastOf(String list) {
        int count = server.store().getAsJsonArray(list).size();
        // Assumes the list is not empty. On an empty list, `get(count - 1)` with count 0 throws.
        return server.store().getAsJsonArray(list).get(count - 1).getAsJsonObject();
    }

    @Test
    public void aTextPostWithAHashtagIsStoredInItsChannel() {
        PostFeedActivityNew screen = open(inChannel(2, "Sales"));
        // Counting first lets the test prove that exactly one post was added.
        int before = server.store().getAsJsonArray("socialPosts").size();

        screen.postEditText.setText("Quarter closed early #winning");
        screen.postButton.performClick();

        assertTrue(Waits.until(screen::isFinishing));
        assertEquals(before + 1, server.store().getAsJsonArray("socialPosts").size());
        JsonObject post = lastPost();
        assertEquals("Quarter closed early #winning", post.get("text").getAsString());
        // The hashtag is stored without its '#'.
        assertEquals("winning", post.getAsJsonArray("hashtags").get(0).getAsString());
        assertEquals(2, post.get("channelId").getAsInt());
        assertEquals(101, post.get("userId").getAsInt());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(13, result.getIntExtra("extra_social_feed_action", 0));
        // The result also names the id the server gave the new post, so the caller can find it in
        // its feed.
        assertEquals(post.get("id").getAsInt(), result.getIntExtra("extra_social_feed_id", 0));
    }

    @Test
    public void aLinkInTheTextIsPostedWithItsPreview() {
        PostFeedActivityNew screen = open(inChannel(2, "Sales"));

        screen.postEditText.setText("Read https://example.org/news today");
        // Advancing the clock 3 seconds lets the delayed link check run and fetch the preview
        // before posting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Waits.until(() -> screen.hasUrlPreview));
        screen.postButton.performClick();

        assertTrue(Waits.until(screen::isFinishing));
        // The URL is passed to the preview call percent-encoded, as in the query string shown.
        assertTrue(server.calls().contains("GET /app/link-preview?url=https%3A%2F%2Fexample.org%2Fnews"));
        // The preview is stored as a JSON string inside the post, so the test checks its text for
        // the title field.
        assertTrue(lastPost().get("urlPreview").getAsString().contains("\"title\":\"example.org\""));
    }

    @Test
    public void aScheduledPostIsStoredForLater() {
        PostFeedActivityNew screen = open(inChannel(2, "Sales"));

        screen.timerButton.performClick();
        // Idling lets the dialog fragment's transaction commit. Before that, `findFragmentByTag`
        // would return null.
        shadowOf(Looper.getMainLooper()).idle();
        SchedulePostDialog schedule = (SchedulePostDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(SchedulePostDialog.class.getName());
        ((AlertDialog) schedule.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once a time is confirmed, the post button reads "Schedule" instead of posting at once.
        assertEquals(screen.getString(R.string.btn_schedule), screen.postButton.getText().toString());
        screen.postEditText.setText("Town hall at noon #allhands");
        screen.postButton.performClick();

        assertTrue(Waits.until(screen::isFinishing));
        JsonObject post = lastPost();
        // A scheduled post is stored with status 5 and a UTC ISO timestamp whose seconds and
        // milliseconds are zero.
        assertEquals(5, post.get("status").getAsInt());
        assertTrue(post.get("scheduledDate").getAsString().matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:00\\.000Z"));
    }

    @Test
    public void aMentionPickedFromTheSuggestionsIsPostedWithThePost() {
        PostFeedActivityNew screen = open(inChannel(2, "Sales"));

        screen.postEditText.setText("Thanks @Be");
        // The cursor has to sit after "@Be" for the screen to treat that text as a mention being
        // typed.
        screen.postEditText.setSelection(screen.postEditText.length());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(Waits.until(() -> screen.suggestionsList.getCount() == 1));
        // The mention text without '@' is sent as the search term, starting at offset 0.
        assertTrue(server.calls().contains("GET /app/social/posts/user?search=Be&offset=0"));
        // Picking the only suggestion puts the user into the text and into the post's mentioned
        // users.
        screen.suggestionsList.performItemClick(null, 0, 0);
        screen.postEditText.append(" for the slides");
        screen.postButton.performClick();

        assertTrue(Waits.until(screen::isFinishing));
        JsonObject mention = lastPost().getAsJsonArray("mentionedUsers").get(0).getAsJsonObject();
        assertEquals(102, mention.get("userId").getAsInt());
        // The picked user (id 102) is stored with tag type 0.
        assertEquals(0, mention.get("tagType").getAsInt());
    }

    @Test
    public void anEditedPostIsChangedOnTheServer() {
        // The post is fetched synchronously through the app's own client, so the edit screen
        // receives the same model shape the app would give it.
        SocialFeedDataModel feed = ApiClient.getInstance().getSocialFeedDetails("2002", new HashMap<>()).blockingFirst().getData();
        // As PostFeedActivityNew.startForEdit puts it, with the post's own channel.
        Intent intent = new Intent().putExtra("extra_feed_data", feed).putExtra("extra_feed_id", feed.getId())
                .putExtra("extra_is_for_edit_feed", true).putExtra("extra_feed_position", 4)
                .putExtra("extra_social_channel", feed.getSocialChannel()).putExtra("extra_is_from_channel", true);
        PostFeedActivityNew screen = open(intent);
        assertEquals("Slides from today's review are in the drive", screen.postEditText.getText().toString());
        // In edit mode the text comes prefilled and the button reads "Update".
        assertEquals(screen.getString(R.string.update_capital), screen.postButton.getText().toString());

        screen.postEditText.setText("Slides and notes are in the drive #review");
        screen.postButton.performClick();

        assertTrue(Waits.until(screen::isFinishing));
        JsonObject post = storedPost(2002);
        assertEquals("Slides and notes are in the drive #review", post.get("text").getAsString());
        assertTrue(post.get("edited").getAsBoolean());
        // An edit is sent as a PUT to the post's own path and marks the stored post as edited,
        // instead of adding a new one.
        assertTrue(server.calls().contains("PUT /app/social/posts/2002"));
    }

    @Test
    public void anEmptyPostIsNotSent() {
        PostFeedActivityNew screen = open(inChannel(2, "Sales"));

        screen.postEditText.setText("   ");
        screen.postButton.performClick();
        // The condition never holds, so this waits out the full wait period and gives any send
        // time to happen. Its result is ignored on purpose.
        Waits.until(() -> false);

        assertEquals(screen.getString(R.string.enter_post), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Whitespace-only text is refused with a toast before any request is made.
        assertFalse(server.calls().contains("POST /app/social/posts"));
    }

    /** Shares a photo into the app (SplashScreen receives it, AppHelper opens the post), confirms the preview, and picks the Sales channel. */
    private PostFeedActivityNew shareAPhoto(File photo) throws IOException {
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 2048 zero bytes give the file a non-zero size for the upload.
            out.write(new byte[2048]);
        }
        // Media permissions are granted so the app can read the shared file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, send).setup().get();
        // The splash screen forwards the share data to the key screen under
        // `extra_param_result_key`.
        Intent toKeyScreen = shadowOf(splash).getNextStartedActivity();
        assertEquals(EnterKeyScreenActivity.class.getName(), toKeyScreen.getComponent().getClassName());
        ShareIntentData data = toKeyScreen.getParcelableExtra("extra_param_result_key");
        // A bare activity stands in as host so the intent `AppHelper` starts can be captured and
        // opened here.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.handleShareIntent(host, new Intent().putExtra("extra_param_result_key", data)); // as the dashboard does
        PostFeedActivityNew screen = open(shadowOf(host).getNextStartedActivity());

        // The screen starts the media preview only after it has processed the shared file
        // asynchronously, so the test waits for that intent.
        assertTrue(Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectedListActivity.class.getName(), preview.getComponent().getClassName());
        Robolectric.buildActivity(SelectedListActivity.class, preview).setup().get()
                .findViewById(R.id.btn_selected_done).performClick();
        // Confirming the preview hands the file back to the composer as its one album file.
        assertTrue(Waits.until(() -> screen.albumFiles.size() == 1));

        screen.socialChannelView.performClick();
        // The channel view starts the picker for a result. `getNextStartedActivityForResult`
        // exposes both the intent and its request code.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SocialChannelPickActivity.class.getName(), picker.getComponent().getClassName());
        SocialChannelModel sales = new SocialChannelModel();
        sales.setId(2);
        sales.setName("Sales");
        // The screen tells picker results apart by the `activity_result_request_code` extra, so
        // 102 is sent both as that extra and as the result code.
        shadowOf(screen).receiveResult(picker, 102,
                new Intent().putExtra("activity_result_request_code", 102).putExtra("extra_social_channel", sales));
        return screen;
    }

    @Test
    public void aSharedPhotoIsUploadedAndPostedWithTheText() throws IOException {
        PostFeedActivityNew screen = shareAPhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg"));

        screen.postEditText.setText("Off-site day #team");
        screen.postButton.performClick();

        assertTrue(Waits.until(screen::isFinishing));
        JsonObject post = lastPost();
        assertEquals("Off-site day #team", post.get("text").getAsString());
        assertEquals(2, post.get("channelId").getAsInt());
        assertEquals(1, post.getAsJsonArray("media").size());
        JsonObject uploaded = lastOf("media");
        assertTrue(uploaded.get("uploaded").getAsBoolean());
        assertTrue(uploaded.get("name").getAsString().endsWith("beach.jpg"));
        // The post links to the uploaded file through `mediaId`, which equals the id of the last
        // stored media entry.
        assertEquals(uploaded.get("id"), post.getAsJsonArray("media").get(0).getAsJsonObject().get("mediaId"));
    }

    @Test
    public void aFailedUploadSendsNoPost() throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lost.jpg");
        PostFeedActivityNew screen = shareAPhoto(photo);
        int before = server.store().getAsJsonArray("socialPosts").size();
        // Deleting the picked file makes its upload fail while the composer still lists it.
        new File(screen.albumFiles.get(0).getPath()).delete();

        screen.postEditText.setText("This photo is gone");
        screen.postButton.performClick();

        assertTrue(Waits.until(() -> screen.uploadDialog != null && screen.uploadDialog.isShowing()));
        // This waits out the full period without expecting the screen to finish. The assertion
        // after it checks that it did not.
        Waits.until(screen::isFinishing);
        assertFalse(screen.isFinishing());
        assertEquals(before, server.store().getAsJsonArray("socialPosts").size());
        // The server kept a media entry, but marked it as not uploaded.
        assertFalse(lastOf("media").get("uploaded").getAsBoolean());
    }

    @Test
    public void aPostRetriedAfterAFailedUploadGoesOut() throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "retry.jpg");
        PostFeedActivityNew screen = shareAPhoto(photo);
        File picked = new File(screen.albumFiles.get(0).getPath());
        // Moving the file away makes the first upload fail. Moving it back afterwards lets the
        // retry find it at the same path.
        picked.renameTo(new File(picked.getPath() + ".away"));
        screen.postEditText.setText("Second try #team");
        screen.postButton.performClick();
        assertTrue(Waits.until(() -> screen.uploadDialog != null && ((TextView) screen.uploadDialog.findViewById(R.id.tvUploadTitle))
                .getText().toString().equals(screen.getString(R.string.v1_upload_failed))));
        // Cancelling the failure dialog leaves the screen open with its text and media kept, so
        // pressing post again retries.
        screen.uploadDialog.findViewById(R.id.btnUploadCancel).performClick();

        new File(picked.getPath() + ".away").renameTo(picked);
        screen.postButton.performClick();

        assertTrue(Waits.until(screen::isFinishing));
        assertEquals("Second try #team", lastPost().get("text").getAsString());
        // The retry posts once, with the single media item attached.
        assertEquals(1, lastPost().getAsJsonArray("media").size());
    }
}
