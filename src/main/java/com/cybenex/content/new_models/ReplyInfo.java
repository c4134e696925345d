/*
 * Carries one number, a comment's reply count, from JSON or through a parcel; count stays 0 when
 * the source gives no value.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** The reply count of a comment after a reply changed. */
public class ReplyInfo implements Parcelable {

    private int count;

    public ReplyInfo() {
    }

    public int getCount() {
        return count;
    }

    /**
     * Reads back the single int that writeToParcel writes.
     */
    protected ReplyInfo(Parcel in) {
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReplyInfo> CREATOR = new Creator<ReplyInfo>() {
        @Override
        public ReplyInfo createFromParcel(Parcel in) {
            return new ReplyInfo(in);
        }

        @Override
        public ReplyInfo[] newArray(int size) {
            return new ReplyInfo[size];
        }
    };
}
