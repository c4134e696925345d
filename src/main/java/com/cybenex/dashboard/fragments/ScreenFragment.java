package com.cybenex.dashboard.fragments;

import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain screen built from AppContentActivity's extras when no other screen fits, titled with
 * their label.
 */
public class ScreenFragment extends TitleScreenFragment {

    public static ScreenFragment newInstance(Bundle extras) {
        ScreenFragment fragment = new ScreenFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return argumentOr("extra_label", R.string.app_name);
    }
}
