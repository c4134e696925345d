/*
 * Robolectric tests of CommentDialog shown over a bare AppCompatActivity, with a local
 * StandInServer answering its calls. openSheet starts the server, sets a token, opens the sheet
 * for user 102 and collects every CommentRequest the sheet submits. stopServer undoes each of
 * these steps so the tests stay independent. The tests drive the sheet's views and feed media
 * picks straight into its callbacks. They then check the submitted requests, the server's store
 * and call log, and the toasts and dialogs shown. Two tests build their own host to check
 * behaviour after the activity is recreated.
 */
package app.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.app.album.SelectedListActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.customview.views.RichEditorCommentReplyView;
import com.cybenex.socialfeed.models.Person;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.content.vm.CommentViewModel;
import stubs.server.StandInServer;
import testing.Waits;

/** The wish sheet: text with mentions found on the server goes to the host as one request; blank text is refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {

    private StandInServer server;
    /**
     * Filled by the sheet's submit listener; a test reads its size to tell whether send went
     * through.
     */
    private final List<CommentRequest> submitted = new ArrayList<>();
    private Dialog sheet;
    private CommentDialog dialog;

    @Before
    public void openSheet() throws Exception {
        server = StandInServer.start();
        // Publishes the server's address through app.server_url; the tests then find the app's
        // requests in server.calls() and server.store().
        System.setProperty("app.server_url", server.url());
        NewPreferenceHelper.userToken = "token-ada";
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // setTheme has to come before setup, which runs onCreate and builds the views under the
        // current theme.
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        UserData ben = new Gson().fromJson("{\"id\":102,\"firstName\":\"Ben\",\"lastName\":\"Ortiz\"}", UserData.class);
        // As SearchResultsFragment opens it: newInstance with the person wished, the host as submit listener.
        dialog = CommentDialog.newInstance(ben, null);
        dialog.setSubmitListener(submitted::add);
        dialog.show(host.get().getSupportFragmentManager(), "wish");
        // Runs the pending fragment transaction so the dialog exists; before that, getDialog would
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        sheet = dialog.getDialog();
    }

    @After
    public void stopServer() {
        server.close();
        System.clearProperty("app.server_url");
        // Reset so the token does not carry over into other test classes that share this static
        // field.
        NewPreferenceHelper.userToken = "";
    }

    @Test
    public void wishWithAMentionGoesToTheHostAndIsPosted() {
        RichEditorCommentReplyView editor = sheet.findViewById(R.id.editor);
        RichEditText text = editor.getEtComment();
        text.setText("Happy birthday @An");
        text.setSelection(text.length());
        // Lets the main looper run any work posted up to 10 ms after typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ListView suggestions = editor.findViewById(R.id.suggestions_list);
        // The text after @, "An", is the search term; the first page (offset 0) returns two
        // people, and both show in the suggestions list.
        assertTrue(Waits.until(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getCount() == 2));
        assertTrue(server.calls().contains("GET /app/user?search=An&offset=0"));
        // The order of the two suggestions is not fixed, so the position of user 1001 is looked up
        // before clicking it.
        int anna = ((Person) suggestions.getItemAtPosition(0)).getId() == 1001 ? 0 : 1;
        suggestions.performItemClick(null, anna, 1001);

        sheet.findViewById(R.id.ivSend).performClick();

        assertEquals(1, submitted.size());
        JsonObject request = new Gson().toJsonTree(submitted.get(0)).getAsJsonObject();
        // Picking the suggestion replaced "@An" in the text with the user's full name, and the
        // user went into mentionedUsers.
        assertEquals("Happy birthday Anna Lind", request.get("text").getAsString());
        assertEquals(1001, request.getAsJsonArray("mentionedUsers").get(0).getAsJsonObject().get("userId").getAsInt());

        // The host posts it (SearchResultsFragment: commentViewModel.postReply(content id, request)).
        new CommentViewModel(RuntimeEnvironment.getApplication()).postReply(2002, submitted.get(0));
        // The store starts with three comments, so the posted one makes four and sits at index 3.
        assertTrue(Waits.until(() -> server.store().getAsJsonArray("comments").size() == 4));
        JsonObject stored = server.store().getAsJsonArray("comments").get(3).getAsJsonObject();
        assertEquals(1001, stored.getAsJsonArray("mentionedUsers").get(0).getAsJsonObject().get("userId").getAsInt());
    }

    @Test
    public void photosAreUploadedBeforeTheWishAndNoMoreThanFiveInAll() throws Exception {
        File photo = File.createTempFile("cake", ".jpg");
        // A few bytes are enough, because the test checks the upload and not the image.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7});
        // The system picker's pick, then the preview's confirm.
        dialog.onMediaListSelected(files(photo.getAbsolutePath()));
        SelectedListActivity.selectCallback.onResult(files(photo.getAbsolutePath()));
        RichEditorCommentReplyView editor = sheet.findViewById(R.id.editor);
        assertEquals(1, editor.getRvMorePhotos().getAdapter().getItemCount());

        // Five more would make six, over the limit of five, so the whole pick is refused with the
        // plural limit toast and the strip keeps its one photo.
        dialog.onMediaListSelected(files("/a.jpg", "/b.jpg", "/c.jpg", "/d.jpg", "/e.jpg"));
        assertEquals(sheet.getContext().getResources().getQuantityString(R.plurals.album_check_image_limit, 5, 5),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, editor.getRvMorePhotos().getAdapter().getItemCount());

        sheet.findViewById(R.id.ivSend).performClick();

        // Submission comes only after the upload finishes, so the test polls instead of asserting
        // at once.
        assertTrue(Waits.until(() -> submitted.size() == 1));
        JsonObject media = server.store().getAsJsonArray("media").get(0).getAsJsonObject();
        assertTrue(media.get("uploaded").getAsBoolean());
        JsonObject request = new Gson().toJsonTree(submitted.get(0)).getAsJsonObject();
        // The request carries the uploaded media's server id, not the local path.
        assertEquals(media.get("id").getAsInt(), request.getAsJsonArray("mediaIds").get(0).getAsInt());
    }

    @Test
    public void aWishTypedAfterRemovingTheOnlyPhotoCanBeSent() {
        dialog.onMediaListSelected(files("/sdcard/DCIM/cake.jpg"));
        SelectedListActivity.selectCallback.onResult(files("/sdcard/DCIM/cake.jpg"));
        RichEditorCommentReplyView editor = sheet.findViewById(R.id.editor);
        RecyclerView photos = editor.getRvMorePhotos();
        // Measure and layout make the RecyclerView bind its rows; without them,
        // findViewHolderForAdapterPosition returns null.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 300);
        // Removes the only photo before any text is typed.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemovePhoto).performClick();

        editor.getEtComment().setText("Well done");

        View send = sheet.findViewById(R.id.ivSend);
        // Once the photo is gone, send must be shown and enabled for text alone.
        assertEquals(View.VISIBLE, send.getVisibility());
        assertTrue(send.isEnabled());
    }

    @Test
    public void aSheetRecreatedByTheSystemAsksForStorageOnAndroid12() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        CommentDialog.newInstance(new Gson().fromJson("{\"id\":102,\"firstName\":\"Ben\"}", UserData.class), null)
                .show(host.get().getSupportFragmentManager(), "wish");
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate(); // e.g. a rotation: the system rebuilds the sheet with its empty constructor
        CommentDialog recreated = (CommentDialog) host.get().getSupportFragmentManager().findFragmentByTag("wish");
        // SDK_INT 32 is Android 12L. The finally block sets 35, so later tests run at that level
        // even if the tap throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            recreated.getDialog().findViewById(R.id.rich_iv_camera).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // At this level, the rebuilt sheet asks for READ_EXTERNAL_STORAGE when its camera icon is
        // tapped.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(host.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void photosPickedWhileTheScreenWasRebuiltGoToThePreview() throws Exception {
        File photo = File.createTempFile("team", ".jpg");
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        CommentDialog.newInstance(new Gson().fromJson("{\"id\":102,\"firstName\":\"Ben\"}", UserData.class), null)
                .show(host.get().getSupportFragmentManager(), "wish");
        shadowOf(Looper.getMainLooper()).idle();
        ((CommentDialog) host.get().getSupportFragmentManager().findFragmentByTag("wish")).getDialog()
                .findViewById(R.id.rich_iv_camera).performClick();
        // Captures the picker request before recreation, so its request code can be answered on
        // the new activity.
        ShadowActivity.IntentForResult pick = shadowOf(host.get()).getNextStartedActivityForResult();
        host.recreate(); // e.g. a rotation while the system photo picker is open

        // The result, a file Uri, goes to the rebuilt activity, which has to pass it on to the
        // rebuilt sheet.
        shadowOf(host.get()).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();

        Intent preview = shadowOf(host.get()).getNextStartedActivity();
        // The picked photo then opens SelectedListActivity for confirmation.
        assertEquals(SelectedListActivity.class.getName(), preview.getComponent().getClassName());
    }

    /**
     * Builds AlbumFile entries with only a path set; the files do not need to exist.
     */
    private static ArrayList<AlbumFile> files(String... paths) {
        ArrayList<AlbumFile> files = new ArrayList<>();
        for (String path : paths) {
            AlbumFile file = new AlbumFile();
            file.setPath(path);
            files.add(file);
        }
        return files;
    }

    @Test
    public void textOfOnlySpacesIsRefused() {
        RichEditorCommentReplyView editor = sheet.findViewById(R.id.editor);
        editor.getEtComment().setText("   ");

        sheet.findViewById(R.id.ivSend).performClick();

        assertTrue(submitted.isEmpty());
        // A different dialog comes up and is showing, and nothing reaches the submit listener.
        assertNotSame(sheet, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
