package com.cybenex.dashboard.fragments;

import com.cybenex.R;

/**
 * Plain recognitions tab of the dashboard.
 */
public class RecognitionFragment extends DashboardTabFragment {

    public static RecognitionFragment newInstance(int position) {
        return atPosition(new RecognitionFragment(), position);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_recognitions);
    }
}
