/*
 * Builds a reward screen whose arguments carry the reward id and name; once the view exists, the
 * title is read from the name argument.
 */
package rewards;

import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain Tango reward screen, titled with the reward's name.
 */
public class TangoRewardFragment extends TitleScreenFragment {

    public static TangoRewardFragment newInstance(int rewardId, String rewardName) {
        Bundle arguments = new Bundle();
        arguments.putInt("extra_id", rewardId);
        arguments.putString("extra_label", rewardName);
        TangoRewardFragment fragment = new TangoRewardFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        // A missing or null name falls back to the generic reward title string.
        return argumentOr("extra_label", R.string.v2_title_reward);
    }
}
