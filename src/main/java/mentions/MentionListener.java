package mentions;

import com.giphy.sdk.core.models.Media;

/** What a rich editor's screen hears from its mention and GIF pickers. */
public interface MentionListener {

    /** A GIF was picked in the GiphySelectionView that was shown with this label. */
    void onGiphySelected(String label, Media media);

    /** A mention picked from the suggestions was put into the text. */
    default void onUserInserted() {
    }
}
