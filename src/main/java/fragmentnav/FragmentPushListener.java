package fragmentnav;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.interaction.BaseFragment;
import kotlin.Pair;

/**
 * Implemented by the activity that hosts fragments, so a fragment can push another fragment onto
 * the current stack, with the views shared by the transition. Fragments reach it as their
 * activityListener: pushing a fragment with transitions is openFragment.
 */
public interface FragmentPushListener extends BaseFragment.TransitionListener {

    void openFragment(Fragment fragment, List<Pair<View, String>> sharedElements);

    @Override
    default void showFragmentWithTransitions(Fragment fragment, List<Pair<View, String>> sharedElements) {
        openFragment(fragment, sharedElements);
    }

    void onFragmentAdded(Fragment fragment, int type);
}
