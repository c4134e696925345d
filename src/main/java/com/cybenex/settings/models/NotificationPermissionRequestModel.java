/*
 * Holds three independent on/off switches for push, chat and email notifications. Because the
 * object is read and saved as a whole, a caller that changes one switch has to send the other two
 * as they were.
 */
package com.cybenex.settings.models;

/** The user's push notification choices, read and saved as a whole. */
public class NotificationPermissionRequestModel {
    private boolean notificationEnabled;
    private boolean chatNotificationEnabled;
    private boolean emailNotificationEnabled;

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public boolean isChatNotificationEnabled() {
        return chatNotificationEnabled;
    }

    public void setChatNotificationEnabled(boolean chatNotificationEnabled) {
        this.chatNotificationEnabled = chatNotificationEnabled;
    }

    public boolean isEmailNotificationEnabled() {
        return emailNotificationEnabled;
    }

    public void setEmailNotificationEnabled(boolean emailNotificationEnabled) {
        this.emailNotificationEnabled = emailNotificationEnabled;
    }
}
