package com.cybenex.interactions.approvalflow.model;

import com.cybenex.base.model.UserData;

/** An item (post, recognition, survey submission) waiting for the user's approval. */
public class ApprovalModel {

    private int id;
    private int contentType;
    private String title;
    private UserData user;
    private int status;
    private String createdAt;

    public int getId() {
        return id;
    }

    public int getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
    }

    public UserData getUser() {
        return user;
    }

    public int getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
