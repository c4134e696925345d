package request;

import android.content.Context;

/** Pick images and videos (plain screen). */
public class BasicImageVideoRequest extends AlbumFileRequest<BasicImageVideoRequest> {

    public BasicImageVideoRequest(Context context) {
        super(context, "image/*", "video/*");
    }
}
