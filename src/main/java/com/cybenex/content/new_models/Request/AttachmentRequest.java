package com.cybenex.content.new_models.Request;

/** One attachment of a new post: its uploaded media id and file name. */
public class AttachmentRequest {

    private int mediaId;
    private String name;

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
