/*
 * Calls MediaPicker.openMediaPicker from a small host activity and checks what it shows. With two
 * media types it shows a bottom sheet listing one row per type; with one type it starts the picker
 * activity straight away. The sheet is read through the static MediaPicker.bottomSheet field, so
 * the single-type test clears that field first and a null afterwards proves no sheet was made. The
 * main looper is idled after each step so posted work runs before the checks.
 */
package app.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import picker.PickerActivity;

/** Choosing a media source: several types offer a sheet of sources, one type opens its picker at once. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /**
     * openMediaPicker takes the host as its StorageAccessListener; here the callback does nothing,
     * so the tests see only what the picker starts.
     */
    public static class Host extends Activity implements MediaPicker.StorageAccessListener {
        @Override
        public void requestStorageAccess(Boolean enabled, MediaPicker.MediaType mediaType, boolean useLatestUI) {
        }
    }

    /**
     * Results and errors are ignored; the tests look at the started activities instead.
     */
    private static final MediaPicker.PickResultCallback<Object> NONE = new MediaPicker.PickResultCallback<Object>() {
        @Override
        public void onSuccess(MediaPicker.MediaType mediaType, java.util.ArrayList<Object> items) {
        }

        @Override
        public void onError(String error) {
        }
    };

    private static void open(Host host, MediaPicker.MediaType... types) {
        // Only the host and the types vary between tests; every other argument is fixed.
        MediaPicker.openMediaPicker(host, types, true, true, false, "", new java.util.ArrayList<>(), null,
                false, false, new HashMap<>(), NONE);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aChosenSourceClosesTheSheetAndOpensItsPicker() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        open(host, MediaPicker.MediaType.IMAGE, MediaPicker.MediaType.VIDEO);

        PickerBottomSheet sheet = MediaPicker.bottomSheet;
        assertTrue(sheet.isShowing());
        RecyclerView options = sheet.findViewById(R.id.recyclerview);
        // Measuring and laying out the list binds both rows so their holders can be found.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        // One row per type, in the order passed, so the video row sits at position 1.
        assertEquals(2, options.getAdapter().getItemCount());
        RecyclerView.ViewHolder video = options.findViewHolderForAdapterPosition(1);
        assertEquals(host.getString(R.string.video_title), ((TextView) video.itemView.findViewById(R.id.tvTitle)).getText().toString());
        video.itemView.performClick();
        ShadowLooper.idleMainLooper();

        // Choosing a source closes the sheet before its picker starts.
        assertFalse(sheet.isShowing());
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
    }

    @Test
    public void aSingleTypeSkipsTheSheet() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Cleared so a sheet left by an earlier test cannot hide a new one.
        MediaPicker.bottomSheet = null;
        open(host, MediaPicker.MediaType.IMAGE);

        assertEquals(null, MediaPicker.bottomSheet);
        assertEquals(PickerActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
