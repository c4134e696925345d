/*
 * No logic; rank and points are 0 and users is null until set, so a caller must check users before
 * iterating.
 */
package com.cybenex.users.newmodels;

import com.cybenex.base.model.UserData;
import java.util.ArrayList;

/** A page of a leaderboard's ranking and the user's own place on it. */
public class UserLeaderboard {
    private int rank;
    /**
     * A long, like each activity's points.
     */
    private long points;
    private ArrayList<UserData> users;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public ArrayList<UserData> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<UserData> users) {
        this.users = users;
    }
}
