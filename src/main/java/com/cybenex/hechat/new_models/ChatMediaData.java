/*
 * Holds one shared file's server fields as plain strings with getters and setters: its id, the
 * room it belongs to, its type, its full and thumbnail URLs, its name and its creation time. No
 * field is checked, parsed or converted, so any of them may be null.
 */
package com.cybenex.hechat.new_models;

/** One media file or document shared in a chat room. */
public class ChatMediaData {
    private String id;
    private String roomId;
    private String type;
    private String url;
    private String thumbnailUrl;
    private String name;
    /**
     * The creation time is kept as text exactly as set; nothing here turns it into a date.
     */
    private String createdAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
