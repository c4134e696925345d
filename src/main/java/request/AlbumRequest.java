package request;

import android.content.Context;

/** Pick images (album screen). */
public class AlbumRequest extends AlbumFileRequest<AlbumRequest> {

    public AlbumRequest(Context context) {
        super(context, "image/*");
    }
}
