package comments;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain screen of one comment's replies.
 */
public class CommentThreadFragment extends TitleScreenFragment {

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_comment_thread);
    }
}
