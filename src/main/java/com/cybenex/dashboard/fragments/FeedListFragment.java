/*
 * Each factory puts a display label under a fixed key, plus the source post or channel for the tag
 * and channel cases. getScreenTitle shows that label, or the generic feed title when there is
 * none.
 */
package com.cybenex.dashboard.fragments;

import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import screens.TitleScreenFragment;

/**
 * Plain list of social feed posts for a hashtag, a channel or a menu item, titled with it.
 */
public class FeedListFragment extends TitleScreenFragment {

    public static FeedListFragment newInstanceForTag(String tag, SocialFeedDataModel feed) {
        Bundle arguments = new Bundle();
        // The label is the tag with a leading '#', so 'news' becomes '#news'.
        arguments.putString("extra_label", "#" + tag);
        arguments.putParcelable("extra_social_feed", feed);
        return withLabel(arguments);
    }

    public static FeedListFragment newInstanceForChannel(SocialChannelModel channel) {
        Bundle arguments = new Bundle();
        arguments.putString("extra_label", channel.getName());
        arguments.putParcelable("extra_social_channel", channel);
        return withLabel(arguments);
    }

    public static FeedListFragment newInstanceFromMenu(AppMenu menu) {
        Bundle arguments = new Bundle();
        arguments.putString("extra_label", menu.getTitle());
        // Only the menu's title is kept in the arguments.
        return withLabel(arguments);
    }

    private static FeedListFragment withLabel(Bundle arguments) {
        FeedListFragment fragment = new FeedListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        // argumentOr is given the feed title resource as the fallback for a missing label.
        return argumentOr("extra_label", R.string.v2_title_feed);
    }
}
