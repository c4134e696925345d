package listeners;

import android.view.View;

/**
 * Taps on the GIF that a GiphyMediaView shows (in a post, a comment, or the editor's chosen GIF):
 * the GIF was tapped, or it was removed from the editor. GiphyMediaView.bind takes this listener.
 */
public interface CommentActionCallback {

    /** label: what the view was bound with (a label or the GIF's url); then the two numbers bound with it, the view and the GIF's url. */
    void onGiphyClicked(String label, int position, int index, View view, String url);

    /** The chosen GIF was removed from the editor (a post's own GIF cannot be). */
    default void onGiphyRemoved() {
    }
}
