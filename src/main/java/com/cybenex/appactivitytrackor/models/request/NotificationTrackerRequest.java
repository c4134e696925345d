/*
 * Pairs a notification id with the time it was viewed. The id is a primitive int that reads 0
 * until set, and the timestamp is an unparsed string.
 */
package com.cybenex.appactivitytrackor.models.request;

/** One viewed notification sent to notification/multiple-view. */
public class NotificationTrackerRequest {
    private int id;
    private String timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
