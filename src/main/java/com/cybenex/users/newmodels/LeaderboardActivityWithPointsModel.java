/*
 * Plain holder pairing an activity's id and name with its points; no logic, and every field keeps
 * its default until set.
 */
package com.cybenex.users.newmodels;

/** One activity on a leaderboard and the points it earns. */
public class LeaderboardActivityWithPointsModel {
    private int id;
    private String name;
    /**
     * A long, like the ranking's points.
     */
    private long points;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }
}
