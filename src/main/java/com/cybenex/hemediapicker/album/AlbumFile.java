package com.cybenex.hemediapicker.album;

import android.os.Parcel;
import android.os.Parcelable;
import com.cybenex.content.new_models.MentionedUser;
import java.util.ArrayList;

/** A picked (or already uploaded) media file: path, kind (1 image, 2 video, 3 other), ids, order, edits and caption. */
public class AlbumFile implements Parcelable {
    private long id;
    private long mediaId;
    private String path;
    private String originalPath;
    private String thumbnailPath;
    private String extension;
    private int mediaType;
    private long duration;
    private int position;
    private int index;
    private boolean checked;
    private boolean original;
    private boolean edited;
    private String caption;
    private String rawCaption;
    private ArrayList<MentionedUser> mentionedUsers;

    public AlbumFile() {
    }

    protected AlbumFile(Parcel in) {
        id = in.readLong();
        mediaId = in.readLong();
        path = in.readString();
        originalPath = in.readString();
        thumbnailPath = in.readString();
        extension = in.readString();
        mediaType = in.readInt();
        duration = in.readLong();
        position = in.readInt();
        index = in.readInt();
        checked = in.readByte() != 0;
        original = in.readByte() != 0;
        edited = in.readByte() != 0;
        caption = in.readString();
        rawCaption = in.readString();
        mentionedUsers = in.createTypedArrayList(MentionedUser.CREATOR);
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

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(mediaId);
        dest.writeString(path);
        dest.writeString(originalPath);
        dest.writeString(thumbnailPath);
        dest.writeString(extension);
        dest.writeInt(mediaType);
        dest.writeLong(duration);
        dest.writeInt(position);
        dest.writeInt(index);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (original ? 1 : 0));
        dest.writeByte((byte) (edited ? 1 : 0));
        dest.writeString(caption);
        dest.writeString(rawCaption);
        dest.writeTypedList(mentionedUsers);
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
