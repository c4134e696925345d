package com.cybenex.content.new_models;

import com.google.gson.annotations.SerializedName;

/** The public link of a post shared outside the app. */
public class ExternalShare {

    @SerializedName("url")
    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    public String getUrl() {
        return shareUrl;
    }
}
