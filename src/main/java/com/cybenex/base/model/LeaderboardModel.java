/*
 * Holds a leaderboard's int id and name; there is no logic and no parcel support.
 */
package com.cybenex.base.model;

/** A leaderboard the user can open. */
public class LeaderboardModel {
    private int id;
    private String name;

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
}
