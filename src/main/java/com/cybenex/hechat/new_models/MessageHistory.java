/*
 * Holds one message's id, room, text, type, media URL and creation time as strings, and can be
 * passed between screens as a Parcelable. SendMessageResponse carries one as its data.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** One chat message as stored: text or media, in a room; also the body that sends one. */
public class MessageHistory implements Parcelable {
    private String messageId;
    private String roomId;
    private String message;
    private String messageType;
    private String mediaUrl;
    private String createdAt;

    public MessageHistory() {
    }

    protected MessageHistory(Parcel in) {
        // Reads the six strings in exactly the order writeToParcel writes them. A null written
        // with writeString comes back as null from readString, so absent fields survive the round
        // trip.
        messageId = in.readString();
        roomId = in.readString();
        message = in.readString();
        messageType = in.readString();
        mediaUrl = in.readString();
        createdAt = in.readString();
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract for the Parcel constructor; reordering one side alone
        // would swap values between fields.
        dest.writeString(messageId);
        dest.writeString(roomId);
        dest.writeString(message);
        dest.writeString(messageType);
        dest.writeString(mediaUrl);
        dest.writeString(createdAt);
    }

    public static final Creator<MessageHistory> CREATOR = new Creator<MessageHistory>() {
        @Override
        public MessageHistory createFromParcel(Parcel in) {
            return new MessageHistory(in);
        }

        @Override
        public MessageHistory[] newArray(int size) {
            return new MessageHistory[size];
        }
    };
}
