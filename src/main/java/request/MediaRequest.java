package request;

import android.content.Context;
import android.net.Uri;

import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import picker.PickerActivity;

/**
 * A request to pick media with the system picker: what may be picked (MIME types, how many, how large)
 * and where the picked files go. Options of the app's own album screens (edit, preview, folders, title,
 * recorder, selection mode, destination, group, mentions, widget colours, camera, crop, grid columns,
 * start screen, tag, excluded items) are accepted and have no effect on the system picker.
 *
 * @param <R> the request type itself, so every option returns it
 * @param <F> the type of file handed to the result action
 */
public abstract class MediaRequest<R extends MediaRequest<R, F>, F> {

    /** Receives the picked files or the reason nothing was picked. */
    public interface Action<T> {
        void onAction(T value);
    }

    protected final Context context;
    private boolean allowMultiple = true;
    private String filter = "";
    private int itemLimit = Integer.MAX_VALUE;
    private int selectionLimit = Integer.MAX_VALUE;
    private double maxFileSize;
    private ArrayList<F> selectedFiles = new ArrayList<>();
    private Action<ArrayList<F>> resultAction;
    private Action<String> errorAction;

    protected MediaRequest(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R allowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
        return self();
    }

    public R allowEdit(boolean allowEdit) {
        return self();
    }

    public R showPreview(boolean showPreview) {
        return self();
    }

    public R showFolder(boolean showFolder) {
        return self();
    }

    public R showTitle(boolean showTitle) {
        return self();
    }

    public R withRecorder(boolean withRecorder) {
        return self();
    }

    public R previewOnly(boolean previewOnly) {
        return self();
    }

    public R camera(boolean camera) {
        return self();
    }

    public R cropEnabled(boolean cropEnabled) {
        return self();
    }

    public R columnCount(int columnCount) {
        return self();
    }

    public R startType(int startType) {
        return self();
    }

    public R selectedTag(String selectedTag) {
        return self();
    }

    public R excludedItems(ArrayList<F> excludedItems) {
        return self();
    }

    public R afterFilterVisibility(boolean afterFilterVisibility) {
        return self();
    }

    /** A MIME type ("image/png", "application/pdf") that narrows what may be picked; empty for all. */
    public R filter(String filter) {
        this.filter = filter;
        return self();
    }

    /** How many files may be picked in all, the ones already selected included. */
    public R itemLimit(int itemLimit) {
        this.itemLimit = itemLimit;
        return self();
    }

    /** How many files one pick may add. */
    public R selectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
        return self();
    }

    public R selectionMode(int selectionMode) {
        return self();
    }

    public R fromDestination(int fromDestination) {
        return self();
    }

    /** The largest file accepted, in megabytes; 0 for no limit. */
    public R maxFileSize(double maxFileSize) {
        this.maxFileSize = maxFileSize;
        return self();
    }

    public R groupDetails(GroupDetails groupDetails) {
        return self();
    }

    public R mentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        return self();
    }

    /** Files picked before; new picks are added after them. */
    public R selectedFiles(ArrayList<F> selectedFiles) {
        this.selectedFiles = selectedFiles == null ? new ArrayList<>() : selectedFiles;
        return self();
    }

    public R widget(Widget widget) {
        return self();
    }

    public R onResult(Action<ArrayList<F>> resultAction) {
        this.resultAction = resultAction;
        return self();
    }

    public R onError(Action<String> errorAction) {
        this.errorAction = errorAction;
        return self();
    }

    /** Opens the picker. */
    public void start() {
        PickerActivity.launch(context, this);
    }

    /** The MIME types the picker offers. */
    public String[] getMimeTypes() {
        return filter == null || filter.isEmpty() ? defaultMimeTypes() : new String[]{filter};
    }

    public boolean isMultiple() {
        return allowMultiple && selectionLimit > 1 && itemLimit - selectedFiles.size() > 1;
    }

    /** True when the picker records a new clip instead of choosing existing files. */
    public boolean isRecording() {
        return false;
    }

    protected abstract String[] defaultMimeTypes();

    /** The file handed to the result for a picked URI, its content copied to a readable path. */
    protected abstract F toFile(Context context, Uri uri);

    protected abstract String pathOf(F file);

    /** Checks the picked URIs against the limits and hands the files (after the earlier ones) to the result. */
    public void deliver(Context context, List<Uri> uris) {
        if (uris.isEmpty()) {
            return;
        }
        int room = Math.min(selectionLimit, itemLimit - selectedFiles.size());
        if (uris.size() > room) {
            fail(context.getString(com.cybenex.R.string.c2_picker_too_many, Math.max(room, 0)));
            return;
        }
        ArrayList<F> result = new ArrayList<>(selectedFiles);
        for (Uri uri : uris) {
            F file = toFile(context, uri);
            String path = pathOf(file);
            if (path == null) {
                fail(context.getString(com.cybenex.R.string.c2_picker_unreadable));
                return;
            }
            if (maxFileSize > 0 && new File(path).length() > maxFileSize * 1024 * 1024) {
                fail(context.getString(com.cybenex.R.string.c2_picker_too_large, String.valueOf(maxFileSize)));
                return;
            }
            result.add(file);
        }
        if (resultAction != null) {
            resultAction.onAction(result);
        }
    }

    public void fail(String message) {
        if (errorAction != null) {
            errorAction.onAction(message);
        }
    }
}
