/*
 * Holds three strings for the request body: the push token, the device id and a platform label.
 * Nothing here checks or fills them, so any field left unset stays null.
 */
package com.cybenex.app.model;

/** Body that registers (or removes) this device's push token for the user. */
public class RegisterTokenRequestModel {
    private String deviceToken;
    private String deviceId;
    private String platform;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
