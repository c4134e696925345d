/*
 * Pairs the new group's room id with its GroupDetails; both are plain fields filled through
 * setters and either may be null.
 */
package com.cybenex.hechat.new_models;

/** The room of a newly created chat group. */
public class CreateGroupResult {
    private String roomId;
    private GroupDetails groupDetails;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public GroupDetails getGroupDetails() {
        return groupDetails;
    }

    public void setGroupDetails(GroupDetails groupDetails) {
        this.groupDetails = groupDetails;
    }
}
