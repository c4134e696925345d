package com.cybenex.content.new_models.Request;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** Body of postCreatePost / postCreateRecognition. */
public class ContentPostRequest implements Parcelable {

    private String title;
    private String description;
    @SerializedName("private")
    private boolean isPrivate;
    private int contentType;
    private Integer imageId;
    private Integer videoId;
    private ArrayList<Integer> mediaIds;
    private ArrayList<Integer> recipientIds;
    private ArrayList<AttachmentRequest> attachments;
    private int recognitionTemplateId;
    private long points;

    public ContentPostRequest() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    public void setRecipientIds(ArrayList<Integer> recipientIds) {
        this.recipientIds = recipientIds;
    }

    public void setAttachments(ArrayList<AttachmentRequest> attachments) {
        this.attachments = attachments;
    }

    public void setRecognitionTemplateId(int recognitionTemplateId) {
        this.recognitionTemplateId = recognitionTemplateId;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    protected ContentPostRequest(Parcel in) {
        title = in.readString();
        description = in.readString();
        isPrivate = in.readByte() != 0;
        contentType = in.readInt();
        imageId = (Integer) in.readValue(ContentPostRequest.class.getClassLoader());
        videoId = (Integer) in.readValue(ContentPostRequest.class.getClassLoader());
        mediaIds = (ArrayList<Integer>) in.readValue(ContentPostRequest.class.getClassLoader());
        recipientIds = (ArrayList<Integer>) in.readValue(ContentPostRequest.class.getClassLoader());
        attachments = (ArrayList<AttachmentRequest>) in.readValue(ContentPostRequest.class.getClassLoader());
        recognitionTemplateId = in.readInt();
        points = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeInt(contentType);
        dest.writeValue(imageId);
        dest.writeValue(videoId);
        dest.writeValue(mediaIds);
        dest.writeValue(recipientIds);
        dest.writeValue(attachments);
        dest.writeInt(recognitionTemplateId);
        dest.writeLong(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContentPostRequest> CREATOR = new Creator<ContentPostRequest>() {
        @Override
        public ContentPostRequest createFromParcel(Parcel in) {
            return new ContentPostRequest(in);
        }

        @Override
        public ContentPostRequest[] newArray(int size) {
            return new ContentPostRequest[size];
        }
    };
}
