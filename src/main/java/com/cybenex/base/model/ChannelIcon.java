/*
 * Parcelable holder for a channel icon: an int type plus a url. writeToParcel writes the int and
 * then the string, and the parcel constructor reads them back in that same order. Swapping either
 * side would misread both fields.
 */
package com.cybenex.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The icon of a social channel: type 0 is an image at the url. */
public class ChannelIcon implements Parcelable {
    private int type;
    private String url;

    public ChannelIcon() {
    }

    /**
     * The read order must mirror writeToParcel: type first, then url.
     */
    protected ChannelIcon(Parcel in) {
        type = in.readInt();
        url = in.readString();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // A null url is written as a null string and reads back as null.
        dest.writeString(url);
    }

    public static final Creator<ChannelIcon> CREATOR = new Creator<ChannelIcon>() {
        @Override
        public ChannelIcon createFromParcel(Parcel in) {
            return new ChannelIcon(in);
        }

        @Override
        public ChannelIcon[] newArray(int size) {
            return new ChannelIcon[size];
        }
    };
}
