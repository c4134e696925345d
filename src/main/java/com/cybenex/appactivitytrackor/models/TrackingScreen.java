package com.cybenex.appactivitytrackor.models;

/** The screen on which content impressions were seen; the value is sent with the impressions. */
public enum TrackingScreen {
    SEARCH(1);

    private final int value;

    TrackingScreen(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
