/*
 * Parcelable media item used by the media list and the full-screen pager, carrying ids, URLs, type
 * flags and the posting user. Gson can fill it from JSON, reading giphyId from the "giphy_id" key
 * while other fields use their own names. getImageUrl picks the picture to show, preferring a
 * non-empty thumbnail. The Parcel constructor reads all twelve fields in exactly the order
 * writeToParcel writes them, with the user nested as a Parcelable, so any field change must touch
 * both.
 */
package com.cybenex.dragtodismiss;

import android.os.Parcel;
import android.os.Parcelable;
import com.cybenex.base.model.UserData;
import com.google.gson.annotations.SerializedName;

/** One image, video or GIF shown in the media viewer or attached to a post; type 0 is an image. */
public class MediaData implements Parcelable {
    private int id;
    private int mediaId;
    private int type;
    private String url;
    private String thumbnailUrl;
    private String videoUrl;
    private String fileName;
    private String sentTime;
    /**
     * This flag, not type, is what MediaListAdapter checks for the play icon and
     * MediaPagerAdapter2 checks to choose the video page layout.
     */
    private boolean video;
    private boolean giphy;
    /**
     * The annotation maps the JSON key; there is no setter, so the value only arrives from JSON or
     * from a parcel.
     */
    @SerializedName("giphy_id")
    private String giphyId;
    private UserData user;

    /**
     * The only reader of giphyId; its name keeps the JSON key's spelling.
     */
    public String getGiphy_id() {
        return giphyId;
    }

    public MediaData() {
    }

    protected MediaData(Parcel in) {
        id = in.readInt();
        mediaId = in.readInt();
        type = in.readInt();
        url = in.readString();
        thumbnailUrl = in.readString();
        videoUrl = in.readString();
        fileName = in.readString();
        sentTime = in.readString();
        video = in.readByte() != 0;
        giphy = in.readByte() != 0;
        giphyId = in.readString();
        // readParcelable needs UserData's class loader to rebuild the nested user; a user written
        // as null by writeParcelable reads back as null.
        user = in.readParcelable(UserData.class.getClassLoader());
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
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

    /** The picture a page shows: the thumbnail when there is one (videos), else the media URL. */
    public String getImageUrl() {
        // Example: a thumbnail of "" or null falls back to url, while any non-empty thumbnail
        // wins, even on an item whose video flag is false.
        return thumbnailUrl != null && !thumbnailUrl.isEmpty() ? thumbnailUrl : url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSentTime() {
        return sentTime;
    }

    public void setSentTime(String sentTime) {
        this.sentTime = sentTime;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isGiphy() {
        return giphy;
    }

    public void setGiphy(boolean giphy) {
        this.giphy = giphy;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(mediaId);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
        dest.writeString(videoUrl);
        dest.writeString(fileName);
        dest.writeString(sentTime);
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeByte((byte) (giphy ? 1 : 0));
        dest.writeString(giphyId);
        // flags are passed through so the nested user is written under the same parcel flags as
        // its parent.
        dest.writeParcelable(user, flags);
    }

    /**
     * Android looks up this CREATOR field by name to rebuild items; it delegates to the Parcel
     * constructor.
     */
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
