package com.cybenex.dashboard.newmodels;

/** The hub's key for the encrypted values it sends. */
public class EncryptionKeyModel {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
