/*
 * Offers only image/gif unless a non-empty filter overrides it.
 */
package request;

import android.content.Context;

/** Pick GIFs (album screen). */
public class GifRequest extends AlbumFileRequest<GifRequest> {

    public GifRequest(Context context) {
        super(context, "image/gif");
    }
}
