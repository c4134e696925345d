/*
 * Creates the dashboard's content feed tab: atPosition from the base class places it, and its
 * arguments then record whether it is a root tab.
 */
package contentfeed;

import com.cybenex.R;
import com.cybenex.dashboard.fragments.DashboardTabFragment;

/**
 * Plain content feed tab of the dashboard.
 */
public class ContentFeedFragment extends DashboardTabFragment {

    public static ContentFeedFragment newInstance(int position, boolean isRootTab) {
        ContentFeedFragment fragment = atPosition(new ContentFeedFragment(), position);
        // getArguments must already be non-null after atPosition, or this line throws.
        fragment.getArguments().putBoolean("extra_is_root_tab", isRootTab);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_content_feed);
    }
}
