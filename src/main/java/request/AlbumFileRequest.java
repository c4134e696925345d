/*
 * Ties the media request to images and videos. The MIME types come from each subclass constructor,
 * each picked URI becomes an AlbumFile through MediaUtils, and that file's path is what deliver
 * checks for readability and size.
 */
package request;

import android.content.Context;
import android.net.Uri;

import com.cybenex.hemediapicker.album.AlbumFile;

import utils.MediaUtils;

/** A request whose picks are images or videos, handed over as AlbumFiles. */
public abstract class AlbumFileRequest<R extends AlbumFileRequest<R>> extends MediaRequest<R, AlbumFile> {

    private final String[] mimeTypes;

    protected AlbumFileRequest(Context context, String... mimeTypes) {
        super(context);
        this.mimeTypes = mimeTypes;
    }

    @Override
    protected String[] defaultMimeTypes() {
        return mimeTypes;
    }

    @Override
    protected AlbumFile toFile(Context context, Uri uri) {
        return MediaUtils.toAlbumFile(context, uri);
    }

    @Override
    protected String pathOf(AlbumFile file) {
        return file.getPath();
    }
}
