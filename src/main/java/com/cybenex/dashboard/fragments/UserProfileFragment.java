/*
 * Builds the profile screen for one user by storing the user id and an own-profile flag in the
 * fragment's argument bundle, and takes its title from a string resource.
 */
package com.cybenex.dashboard.fragments;

import android.content.Context;
import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain profile screen of one user.
 */
public class UserProfileFragment extends TitleScreenFragment {

    public static UserProfileFragment newInstance(Context context, int userId, boolean isOwnProfile) {
        // Other code must read the id and flag back with these exact two keys; argument bundles
        // are kept when Android recreates the fragment.
        Bundle arguments = new Bundle();
        arguments.putInt("extra_user_id", userId);
        arguments.putBoolean("extra_is_own_profile", isOwnProfile);
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_profile);
    }
}
