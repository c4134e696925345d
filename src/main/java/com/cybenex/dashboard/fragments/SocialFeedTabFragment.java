/*
 * Social feed tab of the dashboard: newInstance passes a new instance and its position to the
 * inherited atPosition helper, and the screen title comes from a string resource.
 */
package com.cybenex.dashboard.fragments;

import com.cybenex.R;

/**
 * Plain social feed tab of the dashboard.
 */
public class SocialFeedTabFragment extends DashboardTabFragment {

    public static SocialFeedTabFragment newInstance(int position) {
        return atPosition(new SocialFeedTabFragment(), position);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_social_feed);
    }
}
