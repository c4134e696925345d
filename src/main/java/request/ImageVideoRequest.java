package request;

import android.content.Context;

/** Pick images and videos (album screen). */
public class ImageVideoRequest extends AlbumFileRequest<ImageVideoRequest> {

    public ImageVideoRequest(Context context) {
        super(context, "image/*", "video/*");
    }
}
