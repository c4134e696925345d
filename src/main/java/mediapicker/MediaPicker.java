package mediapicker;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks documents with the system file picker (Storage Access Framework) for an activity. Create it
 * while the activity is being constructed (it registers for the picker's result); the picked files
 * reach the listener as DocumentFiles, with the request code given to pickFiles.
 */
public class MediaPicker {

    /** Receives the request code and the picked files (empty when the user picked nothing). */
    public interface OnFilesPickedListener {
        void onFilesPicked(Integer requestCode, List<DocumentFile> files);
    }

    private final ComponentActivity activity;
    private final ActivityResultLauncher<Intent> launcher;
    private OnFilesPickedListener listener;
    private int requestCode;

    public MediaPicker(ComponentActivity activity) {
        this.activity = activity;
        this.launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResult);
    }

    public void setOnFilesPickedListener(OnFilesPickedListener listener) {
        this.listener = listener;
    }

    /** Opens the picker for files of the MIME types given; initialUri is the folder to start in, or null. */
    public void pickFiles(int requestCode, boolean allowMultiple, Uri initialUri, String... mimeTypes) {
        this.requestCode = requestCode;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        if (mimeTypes.length > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        if (initialUri != null) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        }
        launcher.launch(intent);
    }

    private void onResult(ActivityResult result) {
        List<DocumentFile> files = new ArrayList<>();
        Intent data = result.getData();
        if (data != null) {
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    add(files, data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                add(files, data.getData());
            }
        }
        if (listener != null) {
            listener.onFilesPicked(requestCode, files);
        }
    }

    private void add(List<DocumentFile> files, Uri uri) {
        DocumentFile file = DocumentFile.fromSingleUri(activity, uri);
        if (file != null) {
            files.add(file);
        }
    }
}
