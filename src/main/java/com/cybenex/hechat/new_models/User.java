package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the server names one inside other records (for example who created a user segment):
 * id and name.
 */
public class User implements Parcelable {

    private int id;
    private String name;

    public User() {
    }

    protected User(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
