/*
 * Builds a titled reward-details screen. Its arguments carry the reward's id and name, and
 * optionally whether the screen was opened from a menu. The title is read back from the same label
 * key that newInstance writes the name under.
 */
package jallavo;

import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain details of a claimed reward, titled with the reward's name.
 */
public class ClaimedRewardDetailsFragment extends TitleScreenFragment {

    public static ClaimedRewardDetailsFragment newInstance(int rewardId, String rewardName) {
        Bundle arguments = new Bundle();
        arguments.putInt("extra_id", rewardId);
        arguments.putString("extra_label", rewardName);
        ClaimedRewardDetailsFragment fragment = new ClaimedRewardDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Reuses newInstance, so the id and the title land under the same keys, then adds the menu
     * flag to that same argument bundle.
     */
    public static ClaimedRewardDetailsFragment newInstanceFromMenu(int rewardId, boolean fromMenu, String title) {
        ClaimedRewardDetailsFragment fragment = newInstance(rewardId, title);
        fragment.getArguments().putBoolean("extra_from_menu", fromMenu);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return argumentOr("extra_label", R.string.v2_title_reward);
    }
}
