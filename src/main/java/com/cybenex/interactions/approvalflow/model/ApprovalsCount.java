package com.cybenex.interactions.approvalflow.model;

/** How many items wait for, or were handled by, the user as approver. */
public class ApprovalsCount {

    private int pending;
    private int approved;
    private int rejected;

    public int getPending() {
        return pending;
    }

    public int getApproved() {
        return approved;
    }

    public int getRejected() {
        return rejected;
    }
}
