package fragments;

import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain likes page of the comments-and-likes screen.
 */
public class LikesFragment extends TitleScreenFragment {

    public static LikesFragment newInstance(Bundle arguments) {
        LikesFragment fragment = new LikesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_likes);
    }
}
