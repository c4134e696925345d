package com.cybenex.interactions.NewInteraction.models;

/** Body of postSurveyApprovals: approve or reject a submission, with a comment. */
public class StatusRequestBody {

    private int status;
    private String comment;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
