/*
 * Home tab screen, created for a tab position and titled Home.
 */
package com.cybenex.dashboard.fragments;

import com.cybenex.R;

/**
 * Plain home tab of the dashboard.
 */
public class HomeFragment extends DashboardTabFragment {

    public static HomeFragment newInstance(int position) {
        return atPosition(new HomeFragment(), position);
    }

    /**
     * Only hides the loader; it does nothing else on completion.
     */
    public void handleCompletion() {
        hideLoader();
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_home);
    }
}
