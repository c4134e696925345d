/*
 * Stores one content and its title in the arguments; the screen title is read back from that label
 * through argumentOr, with the content preview title resource passed as the other choice.
 */
package contentscreens;

import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;

import screens.TitleScreenFragment;

/**
 * Plain preview of one content, titled with the content's title.
 */
public class ContentPreviewFragment extends TitleScreenFragment {

    /**
     * Use this instead of the constructor so the label argument is set. content must be non-null,
     * since getTitle is called on it.
     */
    public static ContentPreviewFragment newInstance(Content content) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("extra_content", content);
        arguments.putString("extra_label", content.getTitle());
        ContentPreviewFragment fragment = new ContentPreviewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return argumentOr("extra_label", R.string.v2_title_content_preview);
    }
}
