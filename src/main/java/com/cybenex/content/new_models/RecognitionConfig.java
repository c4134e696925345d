package com.cybenex.content.new_models;

/** The current user's recognition allowance. */
public class RecognitionConfig {

    private boolean canSubmit;
    private Integer availablePoints;
    private Integer availableSubmissions;
    private Integer maxUsers;

    public Integer getAvailablePoints() {
        return availablePoints;
    }

    public void setAvailablePoints(Integer availablePoints) {
        this.availablePoints = availablePoints;
    }

    public Integer getAvailableSubmissions() {
        return availableSubmissions;
    }

    public void setAvailableSubmissions(Integer availableSubmissions) {
        this.availableSubmissions = availableSubmissions;
    }

    public Integer getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(Integer maxUsers) {
        this.maxUsers = maxUsers;
    }

    public boolean canSubmit() {
        return canSubmit;
    }
}
