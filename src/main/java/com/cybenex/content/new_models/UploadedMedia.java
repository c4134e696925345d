/*
 * Holds one uploaded file as read from JSON: its id, URL and signed URL.
 */
package com.cybenex.content.new_models;

import com.google.gson.annotations.SerializedName;

/** One uploaded file: its media id and URL. */
public class UploadedMedia {

    /**
     * The JSON key "id" fills mediaId, and getId and getMediaId both return it.
     */
    @SerializedName("id")
    private int mediaId;
    private String url;
    private String signedUrl;

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSignedUrl() {
        return signedUrl;
    }

    public void setSignedUrl(String signedUrl) {
        this.signedUrl = signedUrl;
    }

    public int getId() {
        return mediaId;
    }
}
