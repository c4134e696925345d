/*
 * Makes a share target passable between screens as a Parcelable. Its four fields are written and
 * read in one fixed order: the type string, the int id, then title and url.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** An item shared to chats from inside the app: its kind (audio, video, image, content, socialfeed, interaction, profile), id, title and link. */
public class InternalShare implements Parcelable {
    private String type;
    /**
     * A primitive int, so an id that was never set reads as 0 rather than null.
     */
    private int id;
    private String title;
    private String url;

    public InternalShare() {
    }

    protected InternalShare(Parcel in) {
        type = in.readString();
        // readInt must stay between the type and the title to match writeToParcel; a mismatch
        // shifts every later field.
        id = in.readInt();
        title = in.readString();
        url = in.readString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(url);
    }

    public static final Creator<InternalShare> CREATOR = new Creator<InternalShare>() {
        @Override
        public InternalShare createFromParcel(Parcel in) {
            return new InternalShare(in);
        }

        @Override
        public InternalShare[] newArray(int size) {
            return new InternalShare[size];
        }
    };
}
