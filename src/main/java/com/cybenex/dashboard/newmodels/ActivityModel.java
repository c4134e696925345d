/*
 * Plain data holder for one activity history entry: an int id, a name and a timestamp, each with a
 * getter and setter.
 */
package com.cybenex.dashboard.newmodels;

/** One entry of the user's own activity history. */
public class ActivityModel {
    private int id;
    private String activityName;
    /**
     * The timestamp stays as text; nothing here parses or checks its format.
     */
    private String timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
