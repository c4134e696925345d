package com.cybenex.users.newmodels;

import java.util.ArrayList;

/** The activities that count on a leaderboard; type 1 is a board without points. */
public class LeaderboardActivityModel {
    private int type;
    private ArrayList<LeaderboardActivityWithPointsModel> activityList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<LeaderboardActivityWithPointsModel> getActivityList() {
        return activityList;
    }

    public void setActivityList(ArrayList<LeaderboardActivityWithPointsModel> activityList) {
        this.activityList = activityList;
    }
}
