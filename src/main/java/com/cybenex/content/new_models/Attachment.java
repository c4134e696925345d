/*
 * A parcelable record of an id, name and URL for a file. The no-argument constructor leaves the
 * fields at 0 and null; the other fields are only set by reading a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order, because the Parcel carries the values without
 * names.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** A file attached to a post or document. */
public class Attachment implements Parcelable {

    private int id;
    private String name;
    private String url;

    public Attachment() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    protected Attachment(Parcel in) {
        // Reads id, name and url in the order writeToParcel writes them. Changing one order
        // without the other shifts every later field.
        id = in.readInt();
        name = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild Attachment objects and arrays from a Parcel.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
