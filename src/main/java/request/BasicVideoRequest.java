package request;

import android.content.Context;

/** Pick videos (plain screen). */
public class BasicVideoRequest extends AlbumFileRequest<BasicVideoRequest> {

    public BasicVideoRequest(Context context) {
        super(context, "video/*");
    }
}
