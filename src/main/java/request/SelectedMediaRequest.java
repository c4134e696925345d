package request;

import android.content.Context;

/** Add images and videos to the ones already selected. */
public class SelectedMediaRequest extends AlbumFileRequest<SelectedMediaRequest> {

    public SelectedMediaRequest(Context context) {
        super(context, "image/*", "video/*");
    }
}
