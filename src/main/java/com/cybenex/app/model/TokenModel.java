/*
 * Holds an access token and a refresh token as two strings. Both stay null until they are set, and
 * nothing here validates them.
 */
package com.cybenex.app.model;

/** A fresh pair of access and refresh tokens. */
public class TokenModel {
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
