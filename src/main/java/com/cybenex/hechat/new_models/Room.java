package com.cybenex.hechat.new_models;

/** A chat room the chat server opened for a user. */
public class Room {
    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
