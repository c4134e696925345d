package com.cybenex.dashboard.fragments;

import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import screens.TitleScreenFragment;

/**
 * Plain screen of one social feed post.
 */
public class SocialFeedFragment extends TitleScreenFragment {

    public static SocialFeedFragment newInstanceById(int feedId) {
        Bundle arguments = new Bundle();
        arguments.putInt("extra_id", feedId);
        SocialFeedFragment fragment = new SocialFeedFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static SocialFeedFragment newInstanceWithData(int feedId, SocialFeedDataModel feed) {
        SocialFeedFragment fragment = newInstanceById(feedId);
        fragment.getArguments().putParcelable("extra_social_feed", feed);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_post);
    }
}
