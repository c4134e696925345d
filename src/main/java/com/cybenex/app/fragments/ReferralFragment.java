/*
 * Adds nothing to the title screen base except the referral title string.
 */
package com.cybenex.app.fragments;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain referral screen.
 */
public class ReferralFragment extends TitleScreenFragment {

    public static ReferralFragment newInstance() {
        return new ReferralFragment();
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_referral);
    }
}
