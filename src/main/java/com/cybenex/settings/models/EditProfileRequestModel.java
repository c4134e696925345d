/*
 * Collects what an edit-profile call sends: the user id, media ids added one at a time through
 * addMediaId, and an attribute list set as a whole.
 */
package com.cybenex.settings.models;

import java.util.ArrayList;

/** Body of the edit-profile call: the user, the new media ids and the attributes. */
public class EditProfileRequestModel {
    private int userId;
    private ArrayList<String> mediaIds;
    private ArrayList<EditProfileAttribute> attributes;

    /**
     * The list is created on the first add, so until then getMediaIds returns null rather than an
     * empty list.
     */
    public void addMediaId(String mediaId) {
        if (mediaIds == null) {
            mediaIds = new ArrayList<>();
        }
        mediaIds.add(mediaId);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ArrayList<String> getMediaIds() {
        return mediaIds;
    }

    public ArrayList<EditProfileAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<EditProfileAttribute> attributes) {
        this.attributes = attributes;
    }
}
