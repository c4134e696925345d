/*
 * Holds one server-side activity record: its own id, the owning user's id, the activity name and a
 * timestamp. The timestamp is kept as the string received; nothing here parses or checks it.
 */
package com.cybenex.appactivitytrackor.models;

/** One app activity as stored by the server. */
public class ActivityTracker {
    private int id;
    private int userId;
    private String activityName;
    private String timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
