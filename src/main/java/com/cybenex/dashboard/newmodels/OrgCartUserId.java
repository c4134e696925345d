package com.cybenex.dashboard.newmodels;

/** The message the org-chart web page posts when a person is tapped: {"userId": 12}. */
public class OrgCartUserId {
    private int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
