/*
 * Holds four feature switches for the hub; milestone and spotlight can be set and read, chat and
 * internal share can only be read.
 */
package com.cybenex.dashboard.newmodels.apphubmodels;

/** Which optional features the hub has switched on. */
public class FeatureAccess {
    private boolean milestoneEnabled;
    private boolean spotlightEnabled;
    /**
     * chatEnabled and internalShareEnabled have getters but no setters, so the shown code can read
     * them but never change them.
     */
    private boolean chatEnabled;
    private boolean internalShareEnabled;

    public boolean isMilestoneEnabled() {
        return milestoneEnabled;
    }

    public void setMilestoneEnabled(boolean milestoneEnabled) {
        this.milestoneEnabled = milestoneEnabled;
    }

    public boolean isSpotlightEnabled() {
        return spotlightEnabled;
    }

    public void setSpotlightEnabled(boolean spotlightEnabled) {
        this.spotlightEnabled = spotlightEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isInternalShareEnabled() {
        return internalShareEnabled;
    }
}
