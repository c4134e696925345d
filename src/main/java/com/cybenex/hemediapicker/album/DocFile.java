package com.cybenex.hemediapicker.album;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.content.new_models.MentionedUser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A document picked for upload: where it is, what it is, and the caption written for it. Parcelable for the caption
 * screen's list, Serializable for the result list its callers read.
 */
public class DocFile implements Serializable, Parcelable {

    private String name;
    private String displayName;
    private String mimeType;
    private String uri;
    private String extension;
    private String path;
    private long size;
    private int position;
    private boolean checked;
    private String caption;
    private String rawCaption;
    private transient ArrayList<MentionedUser> mentionedUsers;

    public static final Creator<DocFile> CREATOR = new Creator<DocFile>() {
        @Override
        public DocFile createFromParcel(Parcel in) {
            return new DocFile(in);
        }

        @Override
        public DocFile[] newArray(int size) {
            return new DocFile[size];
        }
    };

    public DocFile() {
    }

    protected DocFile(Parcel in) {
        name = in.readString();
        displayName = in.readString();
        mimeType = in.readString();
        uri = in.readString();
        extension = in.readString();
        path = in.readString();
        size = in.readLong();
        position = in.readInt();
        checked = in.readInt() == 1;
        caption = in.readString();
        rawCaption = in.readString();
        mentionedUsers = in.createTypedArrayList(MentionedUser.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeString(uri);
        dest.writeString(extension);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(position);
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(caption);
        dest.writeString(rawCaption);
        dest.writeTypedList(mentionedUsers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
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

    /** The mentions in the caption (an empty list, not null, before any are set: the caption screen adds to it). */
    public ArrayList<MentionedUser> getMentionedUsers() {
        if (mentionedUsers == null) {
            mentionedUsers = new ArrayList<>();
        }
        return mentionedUsers;
    }

    public void setMentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }
}
