package com.cybenex.ivs.model;

/** How many people are watching a live stream. */
public class LiveStreamViewerCountModel {
    private int viewerCount;

    public int getViewerCount() {
        return viewerCount;
    }

    public void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }
}
