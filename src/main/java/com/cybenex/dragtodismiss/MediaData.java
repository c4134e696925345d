package com.cybenex.dragtodismiss;

import android.os.Parcel;
import android.os.Parcelable;

/** One image, video or GIF shown in the media viewer or attached to a post. */
public class MediaData implements Parcelable {
    private int id;
    private int mediaId;
    private int mediaType;
    private String url;
    private String thumbnailUrl;
    private String videoUrl;
    private boolean video;

    public MediaData() {
    }

    protected MediaData(Parcel in) {
        id = in.readInt();
        mediaId = in.readInt();
        mediaType = in.readInt();
        url = in.readString();
        thumbnailUrl = in.readString();
        videoUrl = in.readString();
        video = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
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

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(mediaId);
        dest.writeInt(mediaType);
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
        dest.writeString(videoUrl);
        dest.writeByte((byte) (video ? 1 : 0));
    }

    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel in) {
            return new MediaData(in);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };
}
