/*
 * Creates the reward-details screen with all its inputs in one argument bundle: the reward id,
 * list position, whether it came from a list, a label, and optionally a list of addresses. The
 * title is always the fixed reward string resource.
 */
package jallavo;

import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

import screens.TitleScreenFragment;

/**
 * Plain details of a reward.
 */
public class RewardDetailFragment extends TitleScreenFragment {

    public static RewardDetailFragment newInstance(int rewardId, int position, boolean fromList, String label) {
        Bundle arguments = new Bundle();
        arguments.putInt("extra_id", rewardId);
        arguments.putInt("extra_position", position);
        arguments.putBoolean("extra_from_list", fromList);
        arguments.putString("extra_label", label);
        RewardDetailFragment fragment = new RewardDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static RewardDetailFragment newInstance(int rewardId, int position, boolean fromList, String label,
            ArrayList<UserProfileAttribute> addresses) {
        RewardDetailFragment fragment = newInstance(rewardId, position, fromList, label);
        // The address overload builds the base bundle first and then adds the addresses to it, so
        // both overloads store the four shared values under the same keys.
        fragment.getArguments().putParcelableArrayList("extra_addresses", addresses);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        // Unlike the claimed-reward screen, the stored label is not used for the title here.
        return getString(R.string.v2_title_reward);
    }
}
