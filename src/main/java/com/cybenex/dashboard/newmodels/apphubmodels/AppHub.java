/*
 * Holds the hub's id and name plus two nested objects, one for feature switches and one for upload
 * limits.
 */
package com.cybenex.dashboard.newmodels.apphubmodels;

/** The hub's settings for the app, cached on the device. */
public class AppHub {
    private int id;
    private String name;
    /**
     * May be null when the hub sends no feature block; DashboardViewModel checks for that and then
     * treats milestones and spotlight as off.
     */
    private FeatureAccess featureAccess;
    private UploadLimits uploadLimits;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FeatureAccess getFeatureAccess() {
        return featureAccess;
    }

    public void setFeatureAccess(FeatureAccess featureAccess) {
        this.featureAccess = featureAccess;
    }

    public UploadLimits getUploadLimits() {
        return uploadLimits;
    }

    public void setUploadLimits(UploadLimits uploadLimits) {
        this.uploadLimits = uploadLimits;
    }
}
