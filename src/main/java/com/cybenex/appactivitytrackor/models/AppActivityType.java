package com.cybenex.appactivitytrackor.models;

/** Where a tracked activity came from; the value is sent to the server as the origin. */
public enum AppActivityType {
    NOTIFICATION("notification"),
    PROFILE("profile"),
    SCAN("scan");

    private final String value;

    AppActivityType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
