/*
 * Stores the given content and its title in the fragment's arguments; the screen title is then
 * read back from that stored label through argumentOr, with the recognition title resource passed
 * as the other choice.
 */
package comments;

import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;

import screens.TitleScreenFragment;

/**
 * Plain screen of a recognition (content type 7) and its replies, titled with the recognition.
 */
public class ReplyFragment extends TitleScreenFragment {

    /**
     * Use this rather than the constructor so the label argument exists. content must be non-null,
     * since getTitle is called on it.
     */
    public static ReplyFragment newInstance(Content content) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("extra_content", content);
        arguments.putString("extra_label", content.getTitle());
        ReplyFragment fragment = new ReplyFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return argumentOr("extra_label", R.string.m2_title_recognition);
    }
}
