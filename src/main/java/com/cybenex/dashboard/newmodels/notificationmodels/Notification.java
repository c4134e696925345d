/*
 * One notification entry with an id, title, message, image, action link, creation time and a
 * viewed flag, each with a getter and setter.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

/** One entry of the user's notification list. */
public class Notification {
    private int id;
    private String title;
    private String message;
    private String image;
    /**
     * The action link is kept as a plain string; nothing here checks that it is a valid address.
     */
    private String actionUrl;
    /**
     * The creation time is text; nothing here parses or orders it.
     */
    private String createdAt;
    /**
     * A primitive flag, so a notification reads as not viewed until set.
     */
    private boolean viewed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
