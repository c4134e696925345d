/*
 * Wraps an AlbumFileRequest and forwards each option to it, most under a different name:
 * selectCount sets the selection limit, singleSelection sets allowMultiple to its opposite, and
 * onCancel goes to onError. Options change the wrapped request as soon as they are called and
 * return this for chaining. start() hands off to the request, so options and callbacks must be set
 * before it.
 */
package picker;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.ArrayList;

import request.AlbumFileRequest;
import request.MediaRequest;

/**
 * An image pick that opens with some files already ticked (EditProfileActivity's photo): the
 * album screen's option names, passed on to the image request that does the picking.
 */
public final class CheckedAlbumRequest {

    private final AlbumFileRequest<?> request;

    CheckedAlbumRequest(AlbumFileRequest<?> request, ArrayList<AlbumFile> checked) {
        this.request = request;
        // The ticked files are passed to the request at construction, before any option is set.
        request.selectedFiles(checked);
    }

    public CheckedAlbumRequest camera(boolean camera) {
        request.camera(camera);
        return this;
    }

    public CheckedAlbumRequest title(String title) {
        // Only whether the title is non-empty reaches the request: null or an empty string hides
        // it.
        request.showTitle(title != null && !title.isEmpty());
        return this;
    }

    public CheckedAlbumRequest excludedFiles(ArrayList<AlbumFile> excluded) {
        request.excludedItems(excluded);
        return this;
    }

    public CheckedAlbumRequest filter(String filter) {
        request.filter(filter);
        return this;
    }

    public CheckedAlbumRequest singleSelection(boolean single) {
        // singleSelection(true) gives allowMultiple(false).
        request.allowMultiple(!single);
        return this;
    }

    /** The grid opens at its start; the system picker has no start position. */
    public CheckedAlbumRequest startPosition(int position) {
        return this;
    }

    public CheckedAlbumRequest columnCount(int count) {
        request.columnCount(count);
        return this;
    }

    public CheckedAlbumRequest previewEnabled(boolean preview) {
        request.showPreview(preview);
        return this;
    }

    public CheckedAlbumRequest selectCount(int count) {
        request.selectionLimit(count);
        return this;
    }

    public CheckedAlbumRequest widget(Widget widget) {
        request.widget(widget);
        return this;
    }

    public CheckedAlbumRequest cropEnabled(boolean crop) {
        request.cropEnabled(crop);
        return this;
    }

    public CheckedAlbumRequest onResult(MediaRequest.Action<ArrayList<AlbumFile>> action) {
        request.onResult(action);
        return this;
    }

    public CheckedAlbumRequest onCancel(MediaRequest.Action<String> action) {
        // The cancel action is registered as the request's error action, so it receives a String.
        request.onError(action);
        return this;
    }

    public void start() {
        request.start();
    }
}
