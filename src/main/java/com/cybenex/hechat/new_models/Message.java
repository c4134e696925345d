/*
 * Holds what a chat screen needs about one conversation in a single mutable bean. It covers the
 * room and its type, the other user's id and names, the display name and image, and the latest
 * message's id, text, type, media URL and time. It also holds the unread count and routing fields.
 * It is Parcelable so it can travel as an intent extra, with writeToParcel and the Parcel
 * constructor handling eighteen fields in one fixed order. equals and hashCode use roomId alone,
 * so two entries for the same room match in sets and list lookups even when their last message
 * differs.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Objects;

/** A chat conversation entry (a room and its last message) that a chat screen opens. */
public class Message implements Parcelable {
    private String roomId;
    private String type;
    /**
     * A primitive int, so an unset user id reads as 0.
     */
    private int userId;
    private String userName;
    private String firstName;
    private String lastName;
    private String name;
    private String image;
    private String messageId;
    private String message;
    private String messageType;
    private String mediaUrl;
    private String createdAt;
    private int unreadCount;
    private String domainName;
    private String toJid;
    private String shareLabel;
    /**
     * Sent through the Parcel as a single byte.
     */
    private boolean hidden;

    public Message() {
    }

    protected Message(Parcel in) {
        roomId = in.readString();
        type = in.readString();
        // userId and unreadCount are the only ints in the sequence; they must be read with readInt
        // at the same positions where writeToParcel uses writeInt.
        userId = in.readInt();
        userName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        name = in.readString();
        image = in.readString();
        messageId = in.readString();
        message = in.readString();
        messageType = in.readString();
        mediaUrl = in.readString();
        createdAt = in.readString();
        unreadCount = in.readInt();
        domainName = in.readString();
        toJid = in.readString();
        shareLabel = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        hidden = in.readByte() != 0;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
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

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getToJid() {
        return toJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public String getShareLabel() {
        return shareLabel;
    }

    public void setShareLabel(String shareLabel) {
        this.shareLabel = shareLabel;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(type);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(messageId);
        dest.writeString(message);
        dest.writeString(messageType);
        dest.writeString(mediaUrl);
        dest.writeString(createdAt);
        dest.writeInt(unreadCount);
        dest.writeString(domainName);
        dest.writeString(toJid);
        dest.writeString(shareLabel);
        // Parcel has no boolean writer used here, so the flag travels as 1 or 0.
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /** Two entries are the same conversation when they have the same room. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null and lets subclass instances compare equal on the room.
        if (!(o instanceof Message)) {
            return false;
        }
        // Objects.equals treats two null roomIds as equal, so any two entries without a room count
        // as the same conversation.
        return Objects.equals(roomId, ((Message) o).roomId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: only roomId feeds the hash, and a null roomId hashes to 0.
        return Objects.hashCode(roomId);
    }
}
