/*
 * Holds the unread notification and chat counts shown on badges; both are ints that read 0 until
 * set.
 */
package com.cybenex.dashboard.newmodels;

/** Unread notification and chat counts for the badges. */
public class NotificationChatCount {
    private int notificationCount;
    private int chatCount;

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public int getChatCount() {
        return chatCount;
    }

    public void setChatCount(int chatCount) {
        this.chatCount = chatCount;
    }
}
