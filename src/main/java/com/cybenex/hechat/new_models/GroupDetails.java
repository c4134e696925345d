/*
 * Carries a group's room id, name and image as strings, and can travel inside an Intent as a
 * Parcelable. CREATOR is the entry point Android uses to rebuild it from a Parcel.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** A chat group: its room, name and image. */
public class GroupDetails implements Parcelable {
    private String roomId;
    private String name;
    private String image;

    public GroupDetails() {
    }

    protected GroupDetails(Parcel in) {
        // Reads the fields in the same order writeToParcel writes them: roomId, name, image.
        // Adding a field means adding it at the same position in both places, or later fields come
        // back shifted.
        roomId = in.readString();
        name = in.readString();
        image = in.readString();
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(name);
        dest.writeString(image);
    }

    public static final Creator<GroupDetails> CREATOR = new Creator<GroupDetails>() {
        @Override
        public GroupDetails createFromParcel(Parcel in) {
            return new GroupDetails(in);
        }

        @Override
        public GroupDetails[] newArray(int size) {
            return new GroupDetails[size];
        }
    };
}
