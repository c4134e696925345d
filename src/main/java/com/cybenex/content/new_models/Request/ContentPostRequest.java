package com.cybenex.content.new_models.Request;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Body of postCreatePost / postCreateRecognition. */
public class ContentPostRequest {

    private String title;
    private String description;
    @SerializedName("private")
    private boolean isPrivate;
    private int contentType;
    private Integer imageId;
    private Integer videoId;
    private ArrayList<Integer> mediaIds;
    private ArrayList<Integer> recipientIds;
    private ArrayList<Integer> categoryIds;
    private ArrayList<AttachmentRequest> attachments;
    private Integer templateId;
    private long points;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public ArrayList<Integer> getMediaIds() {
        return mediaIds;
    }

    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    public ArrayList<Integer> getRecipientIds() {
        return recipientIds;
    }

    public void setRecipientIds(ArrayList<Integer> recipientIds) {
        this.recipientIds = recipientIds;
    }

    public ArrayList<Integer> getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(ArrayList<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public ArrayList<AttachmentRequest> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<AttachmentRequest> attachments) {
        this.attachments = attachments;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }
}
