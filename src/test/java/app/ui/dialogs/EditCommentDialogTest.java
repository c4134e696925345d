/*
 * Opens EditCommentDialog over an AppCompatActivity as the replies screen does for a parent
 * comment, using a comment with text, one mention and two photos. Each test drives the editor view
 * the dialog shows. Saves go to the local server at app.server_url with the token set in setUp,
 * and the tests read its call log and stored comments. The photo tests call the dialog's picker
 * callbacks directly rather than going through a real picker. Two tests rebuild the host activity
 * to check that a dialog the system recreated from its arguments still works.
 */
package app.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.content.new_models.Comment;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.app.album.SelectedListActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.customview.views.RichEditorCommentReplyView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import stubs.server.StandInServer;
import testing.Waits;

/** Editing one's comment: its text, mentions and photos come back; Update saves what is left, an emptied comment is refused. */
@RunWith(RobolectricTestRunner.class)
public class EditCommentDialogTest {

    private StandInServer server;
    /**
     * The dialog's window, where the editor's views are found.
     */
    private Dialog sheet;
    /**
     * The dialog opened in openSheet; the photo-limit test calls its picker callback directly.
     */
    private EditCommentDialog dialog;

    @Before
    public void openSheet() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        NewPreferenceHelper.userToken = "token-ada";
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so the dialog's views inflate under the app theme.
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        // Mention position 13 is where the mentioned name starts in the text: "Count me in, " is
        // 13 characters long, indices 0 to 12.
        Comment comment = new Gson().fromJson("{\"id\":2101,\"text\":\"Count me in, Ben Ortiz\",\"user\":{\"id\":101},"
                + "\"mentionedUsers\":[{\"userId\":102,\"firstName\":\"Ben\",\"lastName\":\"Ortiz\",\"position\":13}],"
                + "\"media\":[{\"id\":11,\"type\":0,\"url\":\"http://media.example/11.jpg\"},"
                + "{\"id\":12,\"type\":0,\"url\":\"http://media.example/12.jpg\"}]}", Comment.class);
        // As CommentRepliesFragment opens it for the parent comment.
        Bundle args = new Bundle();
        // "parent_comment" says which argument holds the comment, and content_id 2001 goes into
        // the save URL.
        args.putString("navigated_from", "parent_comment");
        args.putInt("content_id", 2001);
        args.putParcelable("parent_comment", comment);
        // With a null listener, nothing outside the dialog is told of the save.
        dialog = EditCommentDialog.newInstanceWithListener(args, null);
        dialog.show(host.get().getSupportFragmentManager(), EditCommentDialog.class.getName());
        // Idling commits the show transaction, so getDialog below is not null.
        shadowOf(Looper.getMainLooper()).idle();
        sheet = dialog.getDialog();
    }

    @After
    public void stopServer() {
        server.close();
        System.clearProperty("app.server_url");
        NewPreferenceHelper.userToken = "";
    }

    @Test
    public void removingAPhotoSavesTheOtherMediaIdWithTextAndMention() {
        RichEditorCommentReplyView editor = sheet.findViewById(R.id.editor);
        // The text comes back as it was saved, mention name included.
        assertEquals("Count me in, Ben Ortiz", editor.getEtComment().getRawText());
        RecyclerView photos = editor.getRvMorePhotos();
        // The photo holders exist only after measure and layout.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 300);
        assertEquals(2, photos.getAdapter().getItemCount());

        // Removing position 0 drops media 11, leaving only 12 to be saved.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemovePhoto).performClick();
        editor.getTvUpdateComment().performClick();

        // The save is a PUT on the content's comment path, with both ids.
        assertTrue(Waits.until(() -> server.calls().contains("PUT /app/content/action/2001/comment/2101")));
        // The only comment stored on the server, the one being edited.
        JsonObject saved = server.store().getAsJsonArray("comments").get(0).getAsJsonObject();
        Waits.until(() -> saved.has("edited"));
        JsonArray media = saved.getAsJsonArray("media");
        assertEquals(1, media.size());
        assertEquals(12, media.get(0).getAsJsonObject().get("id").getAsInt());
        // The mention survives the edit.
        assertEquals(102, saved.getAsJsonArray("mentionedUsers").get(0).getAsJsonObject().get("userId").getAsInt());
    }

    @Test
    public void pickingPastFivePhotosInAllIsRefused() {
        ArrayList<AlbumFile> picked = new ArrayList<>();
        // Four new photos on top of the comment's two make six, one past the limit of five.
        for (int i = 0; i < 4; i++) {
            AlbumFile file = new AlbumFile();
            file.setPath("/sdcard/DCIM/p" + i + ".jpg");
            picked.add(file);
        }
        // What the system photo picker hands back: 4 more on top of the comment's 2.
        dialog.onMediaListSelected(picked);

        // The toast is the plural limit message for five, and the pick is discarded, so the
        // selection stays at the comment's two photos.
        assertEquals(sheet.getContext().getResources().getQuantityString(R.plurals.album_check_image_limit, 5, 5),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, dialog.selectedPhotos.size());
    }

    @Test
    public void photosPickedForACommentWithoutMediaAreShown() {
        Bundle args = new Bundle();
        args.putString("navigated_from", "parent_comment");
        args.putInt("content_id", 2001);
        // A comment without media, so its photo row starts empty.
        args.putParcelable("parent_comment", new Gson().fromJson("{\"id\":2102,\"text\":\"Sounds good\",\"user\":{\"id\":101}}", Comment.class));
        EditCommentDialog plain = EditCommentDialog.newInstanceWithListener(args, null);
        // Shown in the activity from openSheet, under a tag of its own.
        plain.show(dialog.getActivity().getSupportFragmentManager(), "plain");
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<AlbumFile> picked = new ArrayList<>();
        picked.add(new AlbumFile());
        picked.get(0).setPath("/sdcard/DCIM/team.jpg");

        // The system picker's pick, then the preview's confirm.
        plain.onMediaListSelected(picked);
        SelectedListActivity.selectCallback.onResult(picked);

        RichEditorCommentReplyView editor = plain.getDialog().findViewById(R.id.editor);
        // After the preview confirms, the row appears with the one picked photo.
        assertEquals(View.VISIBLE, editor.getRvMorePhotos().getVisibility());
        assertEquals(1, editor.getRvMorePhotos().getAdapter().getItemCount());
    }

    @Test
    public void aSheetRecreatedByTheSystemAsksForStorageOnAndroid12() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Bundle args = new Bundle();
        args.putString("navigated_from", "parent_comment");
        args.putInt("content_id", 2001);
        args.putParcelable("parent_comment", new Gson().fromJson("{\"id\":2102,\"text\":\"Sounds good\",\"user\":{\"id\":101}}", Comment.class));
        EditCommentDialog.newInstanceWithListener(args, null).show(host.get().getSupportFragmentManager(), "edit");
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate(); // e.g. a rotation: the system rebuilds the sheet with its empty constructor
        EditCommentDialog recreated = (EditCommentDialog) host.get().getSupportFragmentManager().findFragmentByTag("edit");
        // SDK_INT is set to 32 only around the click so the dialog takes the path that asks for
        // READ_EXTERNAL_STORAGE; the finally block sets it back to 35 for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            recreated.getDialog().findViewById(R.id.rich_iv_camera).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // The request is recorded on the rebuilt activity, which shows the recreated dialog still
        // reaches its host.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(host.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void photosPickedWhileTheScreenWasRebuiltGoToThePreview() throws Exception {
        // A real temporary file gives the result a file URI the dialog can read.
        File photo = File.createTempFile("team", ".jpg");
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Bundle args = new Bundle();
        args.putString("navigated_from", "parent_comment");
        args.putInt("content_id", 2001);
        args.putParcelable("parent_comment", new Gson().fromJson("{\"id\":2102,\"text\":\"Sounds good\",\"user\":{\"id\":101}}", Comment.class));
        EditCommentDialog.newInstanceWithListener(args, null).show(host.get().getSupportFragmentManager(), "edit");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditCommentDialog) host.get().getSupportFragmentManager().findFragmentByTag("edit")).getDialog()
                .findViewById(R.id.rich_iv_camera).performClick();
        // The camera tap started the system picker for a result; its request code is kept so the
        // result can be delivered after the rebuild.
        ShadowActivity.IntentForResult pick = shadowOf(host.get()).getNextStartedActivityForResult();
        host.recreate(); // e.g. a rotation while the system photo picker is open

        // The result reaches the new activity under the old request code.
        shadowOf(host.get()).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();

        // The pick must still lead to the preview, though the dialog that asked for it was
        // rebuilt.
        Intent preview = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(SelectedListActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void emptiedCommentIsRefused() {
        RichEditorCommentReplyView editor = sheet.findViewById(R.id.editor);
        RecyclerView photos = editor.getRvMorePhotos();
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 300);
        // Position 1 goes first; laying out again then binds position 0 fresh before it is removed
        // too.
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivRemovePhoto).performClick();
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 300);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemovePhoto).performClick();
        // With no text and no photos left, the comment is empty.
        editor.getEtComment().setText("");

        editor.getTvUpdateComment().performClick();

        // The refusal shows at once as a toast.
        assertEquals(sheet.getContext().getString(R.string.enter_comment), ShadowToast.getTextOfLatestToast());
        // Idling runs any posted work, so a late save would show up in the call log checked below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.calls().stream().noneMatch(call -> call.startsWith("PUT")));
    }
}
