package request;

import android.content.Context;

/** Pick images (plain screen). */
public class BasicImageRequest extends AlbumFileRequest<BasicImageRequest> {

    public BasicImageRequest(Context context) {
        super(context, "image/*");
    }
}
