package com.cybenex.interactions.NewInteraction.models;

import com.cybenex.base.model.UserData;

/** One submission of a survey, listed for approvers. */
public class SubmissionModel {

    private int id;
    private UserData user;
    private int status;
    private String submittedAt;

    public int getId() {
        return id;
    }

    public UserData getUser() {
        return user;
    }

    public int getStatus() {
        return status;
    }
}
