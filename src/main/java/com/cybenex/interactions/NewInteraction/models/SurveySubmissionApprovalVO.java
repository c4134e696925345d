package com.cybenex.interactions.NewInteraction.models;

/** A submission after an approver acted on it. */
public class SurveySubmissionApprovalVO {

    private int id;
    private int status;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
