/*
 * Exercises HEPostRecognition against a test server whose store holds hubs, recognition templates,
 * quotas, media and contents. Helpers drive the screen as a user would: open builds the screen
 * once its quota has loaded, then chooseTemplate, pickColleagues, describe and the attach helpers
 * answer each picker the screen launched with a result tagged by a request code. Tests post and
 * then read the server's store, checking the posted content, the uploaded media and the changed
 * quotas, or checking that client or server refusals post nothing.
 */
package com.cybenex.content.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.RecognitionTemplate;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubs.server.StandInServer;
import testing.Waits;

/** Giving a recognition: template, colleagues, description and media go up, the quota checks refuse what they should. */
@RunWith(RobolectricTestRunner.class)
public class HEPostRecognitionTest {

    /**
     * One shared parser turns store JSON into the app's model classes.
     */
    private static final Gson GSON = new Gson();
    private StandInServer server;
    private HEPostRecognition screen;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Set before any screen is built, since the screen loads its quota from this address
        // during setup.
        System.setProperty("app.server_url", server.url());
        // The hub as the dashboard stores it from the server (GET hub), upload limits included.
        NewPreferenceHelper.saveAppHub(RuntimeEnvironment.getApplication(), GSON.fromJson(server.store().getAsJsonArray("hubs")
                .get(0).getAsJsonObject().get("details"), AppHub.class));
    }

    @After
    public void tearDown() {
        // The token is static and each test sets its own through open, so it is cleared here.
        NewPreferenceHelper.userToken = "";
        System.clearProperty("app.server_url");
        server.close();
    }

    /** Opens the screen signed in with the token, once the caller's quota has loaded. */
    private void open(String token) {
        NewPreferenceHelper.userToken = token;
        // Each call builds a new activity, so a second open reloads the quota after a test has
        // edited it in the store.
        screen = Robolectric.buildActivity(HEPostRecognition.class).setup().get();
        Waits.until(() -> screen.recognitionConfig != null);
    }

    /** Answers the screen's last started activity (sent through its launcher) with data. */
    private void answer(Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Every data intent passed here carries an activity_result_request_code extra naming the
        // picker being answered: 301 for the template, 501 for the description, 101 for documents.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /**
     * Opens the template picker and answers with the template at position id - 1 of the store's
     * recognitionTypes, so ids count from 1 in store order.
     */
    private void chooseTemplate(int id) {
        screen.selectRecognitionText.performClick();
        answer(new Intent().putExtra("activity_result_request_code", 301)
                .putExtra("extra_recognition_type", GSON.fromJson(server.store().getAsJsonArray("recognitionTypes")
                        .get(id - 1), RecognitionTemplate.class)));
    }

    /**
     * Each colleague is built from only an id and a first name of U plus the id, and is returned
     * with request code 302; the intent that opened the picker is returned so that a test can read
     * its extras.
     */
    private Intent pickColleagues(int... ids) {
        screen.pickUserLayout.performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        ArrayList<UserData> users = new ArrayList<>();
        for (int id : ids) {
            users.add(GSON.fromJson("{\"id\":" + id + ",\"firstName\":\"U" + id + "\"}", UserData.class));
        }
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("activity_result_request_code", 302).putParcelableArrayListExtra("extra_user_list", users));
        return started.intent;
    }

    /** A tap on the description opens the rich text editor, whose text comes back. */
    private void describe(String html) {
        // A down event and an up event 50 ms apart at nearly the same point make a tap.
        long now = SystemClock.uptimeMillis();
        screen.descriptionEditor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        screen.descriptionEditor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 6, 6, 0));
        answer(new Intent().putExtra("activity_result_request_code", 501).putExtra("extra_html_text", html));
    }

    /** The single pick BaseActivity hands over, confirmed in the preview. */
    private void attachImage(String path) {
        AlbumFile file = new AlbumFile();
        file.setPath(path);
        // Media type 1 marks the file as an image; the positive button of the preview dialog
        // confirms it, and idling runs what the confirmation queued.
        file.setMediaType(1);
        screen.onMediaSelected(file);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The attachment button opens the document selector, whose picks come back as DocFiles. */
    private void attachDocument(File file) {
        // The button only opens the selector; the picked document comes back separately, and the
        // test waits until the screen lists its file path.
        screen.attachmentButton.performClick();
        DocFile document = new DocFile();
        document.setName(file.getName());
        document.setPath(file.getPath());
        document.setUri(Uri.fromFile(file));
        ArrayList<DocFile> documents = new ArrayList<>();
        documents.add(document);
        answer(new Intent().putExtra("activity_result_request_code", 101).putExtra("attachment_doc_list", documents));
        Waits.until(() -> screen.attachmentMediaType != null && screen.attachmentMediaType.getFilePaths() != null
                && !screen.attachmentMediaType.getFilePaths().isEmpty());
    }

    /** The contents posted through the app (the server marks them with their author; seeded ones have none). */
    private JsonArray contents() {
        JsonArray posted = new JsonArray();
        JsonArray all = server.store().getAsJsonArray("contents");
        // A store without contents gives an empty array rather than failing.
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.get(i).getAsJsonObject().has("createdBy")) {
                posted.add(all.get(i));
            }
        }
        return posted;
    }

    /**
     * Linear search by id; a missing id fails the test with that id in the message.
     */
    private JsonObject media(int id) {
        for (com.google.gson.JsonElement item : server.store().getAsJsonArray("media")) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no media " + id);
    }

    private JsonObject quota(int userId) {
        // Quotas are keyed by the user id as a string; the returned object is the store's own, so
        // tests can edit it in place.
        return server.store().getAsJsonObject("recognitionQuota").getAsJsonObject(String.valueOf(userId));
    }

    @Test
    public void recognitionWithImageIsUploadedThenPosted() throws Exception {
        // Ada, user 101, sends template 1 to colleague 102; the colleague picker is told 10 points
        // per person and 50 available, so after the post the server leaves her 50 - 10 = 40.
        open("token-ada");
        chooseTemplate(1);
        Intent picker = pickColleagues(102);
        assertEquals(UserListActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(10L, picker.getLongExtra("extra_individual_points", 0));
        assertEquals(50, picker.getIntExtra("extra_available_points", 0));
        describe("<p>Great help with the release</p>");
        // Small files are written to the cache directory so that both uploads have real bytes to
        // send.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thanks.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        attachImage(picture.getPath());
        File agenda = new File(RuntimeEnvironment.getApplication().getCacheDir(), "agenda.pdf");
        try (FileOutputStream out = new FileOutputStream(agenda)) {
            out.write(new byte[]{4, 5});
        }
        attachDocument(agenda);

        screen.postButton.performClick();
        // Only a post made through the app has createdBy, so contents() grows from 0 to 1 when
        // this post arrives.
        Waits.until(() -> contents().size() == 1);

        JsonObject post = contents().get(0).getAsJsonObject();
        // The post is content type 7 and links the template, the colleague, the description HTML
        // and both uploaded media by id.
        assertEquals(7, post.get("contentType").getAsInt());
        assertEquals(1, post.get("recognitionTemplateId").getAsInt());
        assertEquals(102, post.getAsJsonArray("recipientIds").get(0).getAsInt());
        assertEquals("<p>Great help with the release</p>", post.get("description").getAsString());
        JsonObject image = media(post.get("imageId").getAsInt());
        assertEquals("thanks.jpg", image.get("name").getAsString());
        assertTrue(image.get("uploaded").getAsBoolean());
        JsonObject attachment = post.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("agenda.pdf", attachment.get("name").getAsString());
        assertTrue(media(attachment.get("mediaId").getAsInt()).get("uploaded").getAsBoolean());
        assertEquals(40, quota(101).get("availablePoints").getAsInt());
        Waits.until(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // There is still one post after the screen finishes, so the post was not sent twice.
        assertEquals(1, contents().size());
    }

    @Test
    public void theChosenTypeAndColleaguesShowBeforeThePost() {
        open("token-ada");
        // Before a type is chosen only the prompt shows; afterwards the type's title, Thank you,
        // replaces it, and each colleague gets a chip.
        assertTrue(screen.selectRecognitionText.isShown());
        chooseTemplate(1);
        pickColleagues(102, 103);
        ShadowLooper.idleMainLooper();

        assertTrue(screen.recognitionTypeText.isShown());
        assertEquals("Thank you", screen.recognitionTypeText.getText().toString());
        assertFalse(screen.selectRecognitionText.isShown());
        assertTrue(screen.userRecycler.isShown());
        assertEquals(2, screen.userRecycler.getAdapter().getItemCount());
        // A tap on the description opens the editor with the description label, in upper case, as
        // its hint.
        screen.descriptionEditor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        screen.descriptionEditor.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(screen.getString(R.string.i18_description_label).toUpperCase(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("extra_hint_text"));
    }

    @Test
    public void aSecondQuickTapOnARemovedColleagueIsIgnored() {
        open("token-ada");
        chooseTemplate(1);
        pickColleagues(102, 103);
        ShadowLooper.idleMainLooper();
        // Laying out the list creates the chip view holders that the click needs.
        screen.userRecycler.measure(0, 0);
        screen.userRecycler.layout(0, 0, 1000, 200);

        android.view.View chip = screen.userRecycler.findViewHolderForAdapterPosition(0).itemView;
        // The first click removes 102, and the second, on the same view, does nothing, so 103
        // stays.
        chip.performClick();
        chip.performClick();

        assertEquals(1, screen.selectedUsers.size());
        assertEquals(103, screen.selectedUsers.get(0).getId());
    }

    @Test
    public void unlimitedPointsAreNotRefused() {
        // Ben, user 102, has -1 available points; posting template 3 to two colleagues still
        // succeeds, the points stay -1 and 4 submissions remain.
        open("token-ben");
        chooseTemplate(3);
        pickColleagues(101, 103);
        describe("Thanks both");

        screen.postButton.performClick();
        Waits.until(() -> contents().size() > 0);

        assertEquals(1, contents().size());
        assertEquals(-1, quota(102).get("availablePoints").getAsInt());
        assertEquals(4, quota(102).get("availableSubmissions").getAsInt());
    }

    @Test
    public void nothingIsPostedWithoutColleagueOrWithTooFewPoints() {
        // Template 3 is posted first with no colleague, then with two colleagues whose cost
        // exceeds Ada's points; each attempt is refused with its own toast, and nothing reaches
        // the server.
        open("token-ada");
        chooseTemplate(3);
        describe("Thanks");
        screen.postButton.performClick();
        assertEquals(screen.getString(R.string.select_at_least_one_user), ShadowToast.getTextOfLatestToast());

        pickColleagues(102, 103);
        screen.postButton.performClick();
        assertEquals(screen.getString(R.string.error_points), ShadowToast.getTextOfLatestToast());
        // The points error also stays visible in errorText, not only as a toast.
        assertEquals(android.view.View.VISIBLE, screen.errorText.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(0, contents().size());
    }

    @Test
    public void removingAColleagueSoThePointsFitLetsItPost() {
        open("token-ada");
        chooseTemplate(3);
        pickColleagues(102, 103);
        describe("Thanks");
        // The points error shows as soon as two colleagues are chosen, before any post.
        assertEquals(android.view.View.VISIBLE, screen.errorText.getVisibility());

        screen.userRecycler.measure(0, 0);
        screen.userRecycler.layout(0, 0, 1000, 1000);
        // Removing the chip at position 1, colleague 103, brings the cost within Ada's points, and
        // the post goes to 102 alone.
        screen.userRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        screen.postButton.performClick();
        Waits.until(() -> contents().size() > 0);

        assertEquals(1, contents().size());
        assertEquals(102, contents().get(0).getAsJsonObject().getAsJsonArray("recipientIds").get(0).getAsInt());
    }

    @Test
    public void theRewardRowOfAClearedTypeOpensNothing() {
        // Template 9 shows the reward row; the close button clears the chosen type, and clearing
        // the recorded starts means only what the later click opens is checked.
        open("token-ada");
        chooseTemplate(9);
        assertEquals(android.view.View.VISIBLE, screen.rewardLayout.getVisibility());
        screen.closeButton.performClick();
        shadowOf(screen).clearNextStartedActivities();

        screen.rewardLayout.performClick();

        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void colleaguesAreRefusedOnceSubmissionsOrTheUserCapAreUsedUp() {
        open("token-ada");
        chooseTemplate(1);
        pickColleagues(102, 103);
        // Template 1 with two colleagues reaches the cap of two named in the max_user message, so
        // the top row refuses with a toast and starts no picker.
        screen.pickUserTopLayout.performClick();
        assertEquals(screen.getString(R.string.max_user, 2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // With submissions set to 0 in the store, a reopened screen refuses to open the colleague
        // picker at all.
        quota(101).addProperty("availableSubmissions", 0);
        open("token-ada");
        screen.pickUserLayout.performClick();
        assertEquals(screen.getString(R.string.error_insufficient_submission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void aRefusedPostLeavesNoLoaderOverTheScreen() {
        open("token-ada");
        chooseTemplate(1);
        pickColleagues(102);
        describe("Thanks");
        quota(101).addProperty("availableSubmissions", 0); // used up meanwhile on another device

        // The screen loaded its quota before submissions were set to 0, so its own checks pass and
        // the server refuses the post; the wait ends once the latest dialog is not the loader.
        screen.postButton.performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && !isLoader(ShadowDialog.getLatestDialog()));
        ShadowLooper.idleMainLooper();

        // Every dialog ever shown is checked, so a loader left open under the error dialog would
        // fail the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(isLoader(dialog) && dialog.isShowing());
        }
        assertEquals(0, contents().size());
        assertFalse(screen.isFinishing());
    }

    /** The screen's modal loader: a dialog that holds only a spinner. */
    private static boolean isLoader(Dialog dialog) {
        // android.R.id.content is the dialog's content frame, and its first child decides.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return content != null && content.getChildAt(0) instanceof ProgressBar;
    }

    @Test
    public void failedUploadPostsNothing() {
        open("token-ada");
        chooseTemplate(1);
        pickColleagues(102);
        describe("Thanks");
        // gone.jpg is never written, so the upload of this image fails.
        attachImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath());

        screen.postButton.performClick();
        // The wait ends when the upload dialog's title reads upload failed; the post is then not
        // sent, and the screen stays open.
        Waits.until(() -> screen.progressDialog != null && ((TextView) screen.progressDialog.findViewById(R.id.tvUploadTitle))
                .getText().toString().equals(screen.getString(R.string.v1_upload_failed)));

        assertEquals(screen.getString(R.string.v1_upload_failed),
                ((TextView) screen.progressDialog.findViewById(R.id.tvUploadTitle)).getText().toString());
        assertEquals(0, contents().size());
        assertFalse(screen.isFinishing());
    }
}
