/*
 * Describes one mention inside a text: the mentioned id, first and last name, the character offset
 * where the name starts, and a tag type. getDisplayName builds the exact string that DisplayText
 * looks for at that offset, so the names and position must agree with the text or no bolding
 * happens. The object is parcelled with matching read and write order.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/** A user or group mentioned in a comment or post, with its position in the text. */
public class MentionedUser implements Parcelable {

    private int userId;
    private String firstName;
    private String lastName;
    private int position;
    /**
     * Gson fills this from the JSON key "tagType". setType writes it and getTagType reads it.
     */
    @SerializedName("tagType")
    private int type;

    public MentionedUser() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTagType() {
        return type;
    }

    /**
     * Writes the same field as setPosition. Both set the start offset of the name.
     */
    public void setOffset(int offset) {
        this.position = offset;
    }

    /**
     * Returns firstName alone when lastName is null or empty. Otherwise it joins the two with one
     * space, so "Ana" and "Li" give "Ana Li", six characters long.
     */
    public String getDisplayName() {
        return lastName == null || lastName.isEmpty() ? firstName : firstName + " " + lastName;
    }

    /**
     * The order is id, first name, last name, position, type, which is the order writeToParcel
     * uses.
     */
    protected MentionedUser(Parcel in) {
        userId = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        position = in.readInt();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeInt(position);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MentionedUser> CREATOR = new Creator<MentionedUser>() {
        @Override
        public MentionedUser createFromParcel(Parcel in) {
            return new MentionedUser(in);
        }

        @Override
        public MentionedUser[] newArray(int size) {
            return new MentionedUser[size];
        }
    };
}
