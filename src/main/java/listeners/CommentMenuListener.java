package listeners;

import android.view.View;

/** Taps on the media of a post or comment row: a picture or video, the "+N" tile, a GIF. */
public interface CommentMenuListener {

    void onMediaClicked(int position, View view, String url, int mediaPosition, int parentPosition);

    /** The "+N" tile: open all media from this position. */
    default void onMoreMediaClicked(int position) {
    }

    default void onGiphyClicked(String url, int width, int height, View view, String title) {
    }
}
