/*
 * Holds just the refresh token string, read and written through its getter and setter.
 */
package com.cybenex.network;

/** Body of the refresh-token call. */
public class RefreshTokenRequest {
    private String refreshToken;

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
