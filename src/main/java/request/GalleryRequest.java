/*
 * Nothing happens until start() runs, so every setter that stores a value must be called before
 * it. start() loads one file's path into an ImageView through ImageLoader and places it in an
 * AlertDialog whose buttons go to the stored actions. The dialog shows one image, but taking it
 * hands over the whole list. Null actions are skipped, so leaving either one unset just closes the
 * dialog.
 */
package request;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;

import com.cybenex.R;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.ArrayList;

import imaging.ImageLoader;

/**
 * Shows media already picked (the file at currentPosition) so the user can take it or go back. Taking it hands
 * the shown files to onResult; going back reports "User canceled." to onCancel. Options of the app's own
 * gallery and media editor screens (check boxes, grid, counter, toolbar, download, colours, edit, preview, camera,
 * media mode) are accepted and change nothing here.
 */
public class GalleryRequest {
    private final Context context;
    /**
     * Defaults to an empty list, so start() does nothing until files() supplies some. The list
     * passed in is stored as is and later handed to onResult, so the caller gets its own list
     * back.
     */
    private ArrayList<AlbumFile> files = new ArrayList<>();
    /**
     * An empty string by default, so the dialog shows no title text unless title() is called.
     */
    private String title = "";
    /**
     * Not checked when set; start() lowers any value past the end to the last index.
     */
    private int currentPosition;
    private MediaRequest.Action<ArrayList<AlbumFile>> resultAction;
    private MediaRequest.Action<String> cancelAction;

    public GalleryRequest(Context context) {
        this.context = context;
    }

    public GalleryRequest files(ArrayList<AlbumFile> files) {
        this.files = files;
        return this;
    }

    public GalleryRequest checkable(boolean checkable) {
        return this;
    }

    public GalleryRequest title(String title) {
        this.title = title;
        return this;
    }

    public GalleryRequest checkedList(ArrayList<AlbumFile> checkedList) {
        return this;
    }

    public GalleryRequest onItemClick(MediaRequest.Action<AlbumFile> itemAction) {
        return this;
    }

    public GalleryRequest showToolbar(boolean showToolbar) {
        return this;
    }

    public GalleryRequest currentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        return this;
    }

    public GalleryRequest columnCount(int columnCount) {
        return this;
    }

    public GalleryRequest showCounter(boolean showCounter) {
        return this;
    }

    public GalleryRequest sourceType(int sourceType) {
        return this;
    }

    public GalleryRequest widget(Widget widget) {
        return this;
    }

    public GalleryRequest showDownload(boolean showDownload) {
        return this;
    }

    public GalleryRequest setMultipleMode(boolean multipleMode) {
        return this;
    }

    public GalleryRequest setFilter(String filter) {
        return this;
    }

    public GalleryRequest setEditEnabled(boolean editEnabled) {
        return this;
    }

    public GalleryRequest setMediaMode(int mediaMode) {
        return this;
    }

    public GalleryRequest setPreviewEnabled(boolean previewEnabled) {
        return this;
    }

    public GalleryRequest setCameraEnabled(boolean cameraEnabled) {
        return this;
    }

    public GalleryRequest onResult(MediaRequest.Action<ArrayList<AlbumFile>> resultAction) {
        this.resultAction = resultAction;
        return this;
    }

    public GalleryRequest onCancel(MediaRequest.Action<String> cancelAction) {
        this.cancelAction = cancelAction;
        return this;
    }

    public void start() {
        // With no files there is no dialog and no callback at all, neither result nor cancel.
        if (files.isEmpty()) {
            return;
        }
        ImageView preview = new ImageView(context);
        preview.setAdjustViewBounds(true);
        // The index is clamped at the top end: with 3 files and currentPosition 5, the preview
        // loads index 2.
        ImageLoader.getInstance().load(context, files.get(Math.min(currentPosition, files.size() - 1)).getPath(), preview);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(preview)
                .setPositiveButton(R.string.v3_use_media, (dialog, which) -> {
                    if (resultAction != null) {
                        // Hands over the whole list, not only the file shown.
                        resultAction.onAction(files);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (cancelAction != null) {
                        cancelAction.onAction("User canceled.");
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (cancelAction != null) {
                        cancelAction.onAction("User canceled.");
                    }
                })
                .show();
    }
}
