package com.cybenex.socialfeed.models;

import java.util.ArrayList;

/** Body of joinLeaveChannelFeed / leaveChannelFeed: the users joining or leaving (empty: the current user). */
public class SocialChannelJoinModel {

    private ArrayList<Integer> userIds;

    public void setUserIds(ArrayList<Integer> userIds) {
        this.userIds = userIds;
    }
}
