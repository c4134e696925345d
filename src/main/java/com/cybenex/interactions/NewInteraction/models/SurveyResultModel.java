package com.cybenex.interactions.NewInteraction.models;

/** What the server returns after a survey is answered. */
public class SurveyResultModel {

    private int submissionId;
    private long points;
    private String message;

    public int getSubmissionId() {
        return submissionId;
    }

    public long getPoints() {
        return points;
    }

    public String getMessage() {
        return message;
    }
}
