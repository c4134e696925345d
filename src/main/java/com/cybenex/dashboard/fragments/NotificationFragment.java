/*
 * Notifications screen with four factories. Two build the plain screen, one with no arguments and
 * one for a tab position; the other two store campaign tracking data or deep-link data, each with
 * a user id, in the arguments. The title is the same fixed string in every case.
 */
package com.cybenex.dashboard.fragments;

import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.deeplinking.DeepLinkData;

/**
 * Plain notifications screen: a dashboard tab, or a campaign's notifications in AppContentActivity.
 */
public class NotificationFragment extends DashboardTabFragment {

    /**
     * Sets no arguments and no tab position.
     */
    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    public static NotificationFragment newInstance(int position) {
        return atPosition(new NotificationFragment(), position);
    }

    /**
     * Campaign variant: the tracking code, campaign track id and user id go under fixed keys.
     */
    public static NotificationFragment newInstance(String trackingCode, int campaignTrackId, int userId,
            NotificationDetails notificationDetails) {
        Bundle arguments = new Bundle();
        arguments.putString("extra_tracking_code", trackingCode);
        arguments.putInt("extra_campaign_track_id", campaignTrackId);
        arguments.putInt("extra_user_id", userId);
        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Deep-link variant: the user and link data go in as parcelables, with the user id beside
     * them.
     */
    public static NotificationFragment newInstanceWithDeepLink(UserData userData, DeepLinkData deepLinkData, int userId,
            NotificationDetails notificationDetails) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("extra_user_data", userData);
        arguments.putParcelable("extra_deep_link_data", deepLinkData);
        arguments.putInt("extra_user_id", userId);
        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_notifications);
    }
}
