/*
 * Plain request body for one tracked activity, with eight fields set through setters before
 * sending. Only userId is a primitive, so it reads 0 until set; the seven string fields stay null
 * unless a caller fills them. Which fields a given activity needs is decided by the code that
 * builds the request, not here.
 */
package com.cybenex.appactivitytrackor.models.request;

/** One app activity (such as an app open) sent to user/activity. */
public class ActivityTrackerRequest {
    /**
     * Primitive int, so it has no "unset" state: a request built without setUserId carries 0.
     */
    private int userId;
    private String activityName;
    private String itemId;
    private String timestamp;
    private String appId;
    private String deviceId;
    /**
     * Free-form string; the class itself does not limit which values are allowed.
     */
    private String origin;
    /**
     * Optional, like itemId; it stays null for activities that never set it.
     */
    private String query;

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

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
