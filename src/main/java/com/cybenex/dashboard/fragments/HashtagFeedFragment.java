/*
 * Stores the search terms and a social post in its arguments; its title puts the terms into the
 * hashtag title string.
 */
package com.cybenex.dashboard.fragments;

import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import screens.TitleScreenFragment;

/**
 * Plain list of the dashboard's posts for one hashtag, titled with the hashtag.
 */
public class HashtagFeedFragment extends TitleScreenFragment {

    public static HashtagFeedFragment newInstance(String terms, SocialFeedDataModel feed) {
        Bundle arguments = new Bundle();
        arguments.putString("extra_search_text", terms);
        arguments.putParcelable("extra_social_feed", feed);
        HashtagFeedFragment fragment = new HashtagFeedFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        // Needs the arguments set by newInstance, because getArguments returns null otherwise.
        return getString(R.string.v2_title_hashtag, getArguments().getString("extra_search_text"));
    }
}
