/*
 * Starts the system sound recorder or document picker for a MediaRequest and returns the chosen
 * URIs to that request. launch stores the request in a static slot before starting the activity.
 * onCreate takes the request from that slot, registers one result callback chosen by the request's
 * kind, and launches the picker only on a fresh start. Each result callback ends in finishWith,
 * which clears the slot, delivers the URIs (an empty list when nothing was chosen) and closes the
 * activity.
 */
package picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;

import com.cybenex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import request.MediaRequest;

/** Shows nothing itself: runs the system picker (or sound recorder) for a MediaRequest and hands back what was chosen. */
public class PickerActivity extends ComponentActivity {

    /**
     * Carries the request from launch to onCreate, so only one request can wait at a time and a
     * second launch before onCreate replaces the first.
     */
    private static MediaRequest<?, ?> pending;

    private MediaRequest<?, ?> request;

    public static void launch(Context context, MediaRequest<?, ?> request) {
        pending = request;
        Intent intent = new Intent(context, PickerActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in an instance field because finishWith clears the static slot but must still
        // deliver to this request.
        request = pending;
        // Nothing is pending, so the activity closes without delivering anything.
        if (request == null) {
            finish();
            return;
        }
        try {
            if (request.isRecording()) {
                androidx.activity.result.ActivityResultLauncher<Intent> recorder = registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(), result -> {
                            // A cancelled recording, or a result without data, yields null, which
                            // is delivered as an empty list.
                            Uri uri = result.getResultCode() == RESULT_OK && result.getData() != null
                                    ? result.getData().getData() : null;
                            finishWith(uri == null ? Collections.emptyList() : Collections.singletonList(uri));
                        });
                // The callback must be registered on every create, but the launch happens only on
                // a fresh start, so a recreated activity gets the pending result through its newly
                // registered callback.
                if (savedInstanceState == null) {
                    recorder.launch(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
                }
            } else if (request.isMultiple()) {
                androidx.activity.result.ActivityResultLauncher<String[]> picker = registerForActivityResult(
                        new ActivityResultContracts.OpenMultipleDocuments(), this::finishWith);
                if (savedInstanceState == null) {
                    picker.launch(request.getMimeTypes());
                }
            } else {
                androidx.activity.result.ActivityResultLauncher<String[]> picker = registerForActivityResult(
                        new ActivityResultContracts.OpenDocument(),
                        uri -> finishWith(uri == null ? Collections.emptyList() : Collections.singletonList(uri)));
                if (savedInstanceState == null) {
                    picker.launch(request.getMimeTypes());
                }
            }
        } catch (ActivityNotFoundException e) {
            // No app handles the intent, so the request fails with the unavailable message instead
            // of delivering a list.
            request.fail(getString(R.string.c2_picker_unavailable));
            finish();
        }
    }

    private void finishWith(List<Uri> uris) {
        pending = null;
        // The immutable lists from the callbacks are copied into an ArrayList before delivery.
        request.deliver(this, new ArrayList<>(uris));
        finish();
    }
}
