/*
 * Holds one user segment as parsed from JSON by Gson and lets it travel between Android components
 * inside a Parcel. writeToParcel and the Parcel constructor handle the same seven fields in the
 * same order, because a Parcel is read back sequentially with no field names. CREATOR plugs that
 * constructor into the Parcelable protocol.
 */
package com.cybenex.content.adminOption;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.hechat.new_models.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserSegment implements Parcelable {
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("defaultSegment")
    private boolean defaultSegment;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("userCount")
    private int userCount;

    @Expose
    @SerializedName("status")
    private boolean status;

    @Expose
    @SerializedName("createdBy")
    private User createdBy;

    /**
     * Selection state for the list UI. It has no Gson annotations, unlike the fields above, but it
     * is still parceled, so a segment's checked state survives being passed in an Intent extra.
     */
    public boolean selected;


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public UserSegment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        // Booleans go out as one byte, 1 or 0. On reading, any nonzero byte counts as true.
        parcel.writeByte((byte) (defaultSegment ? 1 : 0));
        parcel.writeString(name);
        parcel.writeInt(userCount);
        parcel.writeByte((byte) (status ? 1 : 0));
        parcel.writeParcelable(createdBy, i);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<UserSegment> CREATOR = new Creator<UserSegment>() {
        @Override
        public UserSegment createFromParcel(Parcel parcel) {
            return new UserSegment(parcel);
        }

        @Override
        public UserSegment[] newArray(int i) {
            return new UserSegment[i];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Reordering either side shifts
     * every later read onto the wrong field.
     */
    public UserSegment(Parcel parcel) {
        id = parcel.readInt();
        defaultSegment = parcel.readByte() != 0;
        name = parcel.readString();
        userCount = parcel.readInt();
        status = parcel.readByte() != 0;
        // User's class loader is passed so the nested Parcelable can be instantiated when it is
        // read back.
        createdBy = parcel.readParcelable(User.class.getClassLoader());
        selected = parcel.readByte() != 0;
    }
}
