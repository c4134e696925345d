package cp;

import com.cybenex.hemediapicker.album.AlbumFile;

/** What a post or comment editor's host hears about the picked media it shows. */
public interface CommentDialogListener {

    /** A picked file was taken off the post. */
    void onAlbumFileRemoved(AlbumFile file);
}
