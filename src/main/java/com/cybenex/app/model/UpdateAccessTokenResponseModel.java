/*
 * Same two-string shape as TokenModel, with an access token and a refresh token. There is no
 * logic, and both fields stay null until set.
 */
package com.cybenex.app.model;

/** The tokens issued for a legacy access token. */
public class UpdateAccessTokenResponseModel {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
