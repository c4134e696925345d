package request;

import android.content.Context;

/** Pick videos (album screen). */
public class VideoRequest extends AlbumFileRequest<VideoRequest> {

    public VideoRequest(Context context) {
        super(context, "video/*");
    }
}
