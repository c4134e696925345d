/*
 * Robolectric tests for SelectedListActivity. Each test opens it through MediaPicker.launchAlbum
 * with files created in the host's cache directory. The shared callback stores what onSuccess
 * hands back, so the tests can check the result after the done or delete button is pressed. The
 * tests cover the hand-back after done, a refused oversize file, deleting the last file, and a
 * crop result that replaces the picked file. Some outcomes arrive later and are polled with
 * Waits.until; others are read right after the click.
 */
package com.cybenex.hemediapicker.album.app.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cybenex.R;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.cropper.CropImage;
import com.cybenex.hemediapicker.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.mediapicker.MediaPicker;
import testing.Waits;

/** The picked-media preview, opened by MediaPicker.launchAlbum: done prepares the files and hands them back. */
@RunWith(RobolectricTestRunner.class)
public class SelectedListActivityTest {

    /**
     * Stays null until onSuccess runs, so a null here means nothing was handed back; the test
     * lambdas poll it.
     */
    private final AtomicReference<ArrayList<?>> picked = new AtomicReference<>();

    private final MediaPicker.PickResultCallback<Object> callback = new MediaPicker.PickResultCallback<Object>() {
        @Override
        public void onSuccess(MediaPicker.MediaType mediaType, ArrayList<Object> items) {
            // A copy is stored so that later changes to the list the activity passed in cannot
            // alter what the tests assert on.
            picked.set(new ArrayList<>(items));
        }

        @Override
        public void onError(String error) {
        }
    };

    /**
     * Builds an AlbumFile backed by a real file of the exact byte length, so size checks see the
     * intended size without any content being written.
     */
    private static AlbumFile image(Activity activity, String name, long bytes) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength extends the new file to the given size; its bytes are zeros, not image
            // data.
            out.setLength(bytes);
        }
        AlbumFile albumFile = new AlbumFile();
        albumFile.setPath(file.getPath());
        albumFile.setMediaType(1);
        return albumFile;
    }

    /**
     * Passes the files to launchAlbum in argument order and starts the preview at the given
     * zero-based position. It fails early if launchAlbum started any screen other than
     * SelectedListActivity.
     */
    private SelectedListActivity openPreview(Activity host, int position, boolean allowEdit, AlbumFile... files) {
        ArrayList<AlbumFile> selected = new ArrayList<>();
        for (AlbumFile file : files) {
            selected.add(file);
        }
        MediaPicker.launchAlbum(host, position, allowEdit, null, selected, callback);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SelectedListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SelectedListActivity.class, intent).setup().get();
    }

    @Test
    public void doneUploadsThePickedFilesAndHandsThemBack() throws IOException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectedListActivity preview = openPreview(host, 1, false,
                image(host, "a.jpg", 1024), image(host, "b.jpg", 2048));
        // The title is the position plus one over the count: opening at position 1 with two files
        // reads "2 / 2".
        assertEquals("2 / 2", ((Toolbar) preview.findViewById(R.id.app_bar)).getTitle().toString());

        preview.findViewById(R.id.btn_selected_done).performClick();

        assertTrue(Waits.until(() -> picked.get() != null));
        ArrayList<?> files = picked.get();
        assertEquals(2, files.size());
        // The positions handed back count from 1 in list order (a.jpg is 1, b.jpg is 2), even
        // though the preview opened at position 1.
        assertEquals(1, ((AlbumFile) files.get(0)).getPosition());
        assertEquals(2, ((AlbumFile) files.get(1)).getPosition());
        assertTrue(((AlbumFile) files.get(1)).getPath().endsWith("b.jpg"));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void anImageOverTheSizeLimitIsNotHandedBack() throws IOException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectedListActivity preview = openPreview(host, 0, false,
                image(host, "small.jpg", 1024), image(host, "big.jpg", 21L * 1024 * 1024));

        preview.findViewById(R.id.btn_selected_done).performClick();
        // The wait's result is not checked because the condition should stay false here. The wait
        // only gives done's work time to run before the assertions.
        Waits.until(() -> picked.get() != null);

        assertNull(picked.get());
        assertFalse(preview.isFinishing());
        // Only the presence of "20" in the toast is checked, not its full wording.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("20"));
    }

    @Test
    public void deletingTheLastFileHandsBackAnEmptyListAndCloses() throws IOException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectedListActivity preview = openPreview(host, 0, false, image(host, "only.jpg", 1024));

        preview.findViewById(R.id.btn_selected_delete).performClick();

        // There is no wait before this read, so deleting the only file must call onSuccess with an
        // empty list during the click itself.
        assertEquals(0, picked.get().size());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aCroppedImageReplacesThePickedOne() throws IOException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumFile original = image(host, "photo.jpg", 1024);
        String originalPath = original.getPath();
        SelectedListActivity preview = openPreview(host, 0, true, original);

        preview.findViewById(R.id.btn_selected_crop).performClick();
        // With editing allowed, the crop button starts CropImageActivity for a result; the shadow
        // returns that request so a result can be fed back.
        Intent crop = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        File cropped = new File(preview.getCacheDir(), "cropped.jpg");
        cropped.createNewFile();
        // Delivers a crop result that wraps a file URI for the empty cropped.jpg, as if the crop
        // screen had returned it.
        shadowOf(preview).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(cropped))));

        // The swap is polled for rather than read at once; the file is then expected to carry the
        // new path, the edited flag and a visible edited label.
        assertTrue(Waits.until(() -> !originalPath.equals(preview.selectedFiles.get(0).getPath())));
        assertTrue(preview.selectedFiles.get(0).getPath().endsWith("cropped.jpg"));
        assertTrue(preview.selectedFiles.get(0).isEdited());
        assertEquals(View.VISIBLE, ((TextView) preview.findViewById(R.id.tv_selected_edited)).getVisibility());
    }
}
