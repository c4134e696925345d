package listeners;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.util.ArrayList;

/** Receives the media picked through BaseActivity.pickMedia. */
public interface TextWatcherListener {

    /** A single pick; listeners that only ask for several files ignore it. */
    default void onMediaSelected(AlbumFile file) {
    }

    void onMediaListSelected(ArrayList<AlbumFile> files);
}
