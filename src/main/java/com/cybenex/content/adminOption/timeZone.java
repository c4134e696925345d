package com.cybenex.content.adminOption;

/** Body of updateTimeZone: the device time-zone id. */
public class timeZone {

    private String timeZone;

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
