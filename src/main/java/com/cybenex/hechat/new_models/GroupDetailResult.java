package com.cybenex.hechat.new_models;

/** The details of a chat group after an update. */
public class GroupDetailResult {
    private GroupDetails groupDetails;

    public GroupDetails getGroupDetails() {
        return groupDetails;
    }

    public void setGroupDetails(GroupDetails groupDetails) {
        this.groupDetails = groupDetails;
    }
}
