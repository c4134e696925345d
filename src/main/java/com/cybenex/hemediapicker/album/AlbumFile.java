package com.cybenex.hemediapicker.album;

import android.os.Parcel;
import android.os.Parcelable;
import com.cybenex.content.new_models.MentionedUser;
import java.util.ArrayList;

/** A picked (or already uploaded) media file: path, kind (1 image, 2 video, 3 other), ids, order and caption. */
public class AlbumFile implements Parcelable {
    private long id;
    private long mediaId;
    private String path;
    private String thumbnailPath;
    private int mediaType;
    private int position;
    private String caption;
    private String rawCaption;
    private ArrayList<MentionedUser> mentionedUsers;
    private boolean modified;

    public AlbumFile() {
    }

    protected AlbumFile(Parcel in) {
        id = in.readLong();
        mediaId = in.readLong();
        path = in.readString();
        thumbnailPath = in.readString();
        mediaType = in.readInt();
        position = in.readInt();
        caption = in.readString();
        rawCaption = in.readString();
        mentionedUsers = in.createTypedArrayList(MentionedUser.CREATOR);
        modified = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getRawCaption() {
        return rawCaption;
    }

    public void setRawCaption(String rawCaption) {
        this.rawCaption = rawCaption;
    }

    public ArrayList<MentionedUser> getMentionedUsers() {
        return mentionedUsers;
    }

    public void setMentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(mediaId);
        dest.writeString(path);
        dest.writeString(thumbnailPath);
        dest.writeInt(mediaType);
        dest.writeInt(position);
        dest.writeString(caption);
        dest.writeString(rawCaption);
        dest.writeTypedList(mentionedUsers);
        dest.writeByte((byte) (modified ? 1 : 0));
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
