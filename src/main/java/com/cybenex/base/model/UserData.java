/*
 * Parcelable user record with two int ids, ten strings, a status, a nullable tag type, an admin
 * flag and a list of profile attributes. The parcel constructor and writeToParcel walk the same
 * sixteen fields in the same order, so adding or moving a field means changing both sides at the
 * same position. Each value is stored as given, and the list is kept as the same reference.
 */
package com.cybenex.base.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.cybenex.users.newmodels.UserProfileAttribute;
import java.util.ArrayList;

/** A user as the server describes one: names, image, job title, chat room and profile attributes. */
public class UserData implements Parcelable {
    /**
     * Both id and userId are kept and both travel in the parcel; this class never sets one from
     * the other.
     */
    private int id;
    private int userId;
    private String firstName;
    private String lastName;
    private String displayName;
    private String fullName;
    private String userName;
    private String email;
    private String designation;
    private String profileImage;
    private String thumbnailUrl;
    private String roomId;
    /**
     * A primitive int, so an unset status reads 0.
     */
    private int status;
    /**
     * Boxed on purpose so "no tag" can be null; that is why it travels with writeValue and
     * readValue rather than writeInt.
     */
    private Integer tagType;
    private boolean admin;
    /**
     * Elements must be Parcelable, because the list is written with writeTypedList and rebuilt
     * with UserProfileAttribute.CREATOR.
     */
    private ArrayList<UserProfileAttribute> profileAttributes;

    public UserData() {
    }

    /**
     * Reads in exactly the order of writeToParcel below, starting with the two ints, then the ten
     * strings from firstName to roomId.
     */
    protected UserData(Parcel in) {
        id = in.readInt();
        userId = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        displayName = in.readString();
        fullName = in.readString();
        userName = in.readString();
        email = in.readString();
        designation = in.readString();
        profileImage = in.readString();
        thumbnailUrl = in.readString();
        roomId = in.readString();
        status = in.readInt();
        // readValue returns the boxed value, or null when null was written; the cast keeps that
        // null.
        tagType = (Integer) in.readValue(UserData.class.getClassLoader());
        // Any nonzero byte is read as admin, matching the 1 or 0 written.
        admin = in.readByte() != 0;
        // Returns null when a null list was written, so a round trip keeps "no attributes" as
        // null.
        profileAttributes = in.createTypedArrayList(UserProfileAttribute.CREATOR);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getTagType() {
        return tagType;
    }

    public void setTagType(Integer tagType) {
        this.tagType = tagType;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public ArrayList<UserProfileAttribute> getProfileAttributes() {
        return profileAttributes;
    }

    public void setProfileAttributes(ArrayList<UserProfileAttribute> profileAttributes) {
        this.profileAttributes = profileAttributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(displayName);
        dest.writeString(fullName);
        dest.writeString(userName);
        dest.writeString(email);
        dest.writeString(designation);
        dest.writeString(profileImage);
        dest.writeString(thumbnailUrl);
        dest.writeString(roomId);
        dest.writeInt(status);
        // writeValue stores a type tag with the value, so null and a number are both restored
        // faithfully by readValue.
        dest.writeValue(tagType);
        dest.writeByte((byte) (admin ? 1 : 0));
        // Writes a null marker for a null list, and otherwise the count followed by each element's
        // own parcel data.
        dest.writeTypedList(profileAttributes);
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
