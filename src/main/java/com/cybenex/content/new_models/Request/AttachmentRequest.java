/*
 * Describes one already uploaded file for a post request, and can be parcelled so that
 * ContentPostRequest can carry a list of them through its own parcel. Only setters are offered:
 * the values are set once, then serialized or parcelled.
 */
package com.cybenex.content.new_models.Request;

import android.os.Parcel;
import android.os.Parcelable;

/** One attachment of a new post: its uploaded media id and file name. */
public class AttachmentRequest implements Parcelable {

    private int mediaId;
    private String name;

    public AttachmentRequest() {
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads mediaId and then name, mirroring writeToParcel; a null name comes back as null.
     */
    protected AttachmentRequest(Parcel in) {
        mediaId = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttachmentRequest> CREATOR = new Creator<AttachmentRequest>() {
        @Override
        public AttachmentRequest createFromParcel(Parcel in) {
            return new AttachmentRequest(in);
        }

        @Override
        public AttachmentRequest[] newArray(int size) {
            return new AttachmentRequest[size];
        }
    };
}
