package fragmentnav;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

import kotlin.Pair;

/**
 * Implemented by the activity that hosts fragments, so a fragment can push another fragment onto
 * the current stack, with the views shared by the transition.
 */
public interface FragmentPushListener {

    void openFragment(Fragment fragment, List<Pair<View, String>> sharedElements);

    void onFragmentAdded(Fragment fragment, int type);
}
