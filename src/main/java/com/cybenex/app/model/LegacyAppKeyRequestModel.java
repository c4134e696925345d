package com.cybenex.app.model;

/** Body that trades an app key from an older app version for the hub domain. */
public class LegacyAppKeyRequestModel {
    private String appKey;
    private String deviceId;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
