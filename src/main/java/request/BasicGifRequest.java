/*
 * Offers only image/gif unless a non-empty filter overrides it.
 */
package request;

import android.content.Context;

/** Pick GIFs (plain screen). */
public class BasicGifRequest extends AlbumFileRequest<BasicGifRequest> {

    public BasicGifRequest(Context context) {
        super(context, "image/gif");
    }
}
