package com.cybenex.interactions.approvalflow.model;

import com.cybenex.base.model.UserData;

/** An item (post, recognition, survey submission) waiting for the user's approval: its content, and for a survey submission its id. */
public class ApprovalModel {

    private int id;
    private int contentType;
    private int contentId;
    private int submissionId;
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

    public int getContentId() {
        return contentId;
    }

    public int getSubmissionId() {
        return submissionId;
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
