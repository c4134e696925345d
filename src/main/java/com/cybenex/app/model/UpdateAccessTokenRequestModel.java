package com.cybenex.app.model;

/** Body that trades an access token from an older app version for a new one. */
public class UpdateAccessTokenRequestModel {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
