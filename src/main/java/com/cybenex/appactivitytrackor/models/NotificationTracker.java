package com.cybenex.appactivitytrackor.models;

/** A notification the server has marked as viewed. */
public class NotificationTracker {
    private int id;
    private boolean viewed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
