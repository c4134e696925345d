/*
 * Parcelable row model for a selection sheet, with an id, a key, a display name, an icon stored as
 * an int and two flags. writeToParcel writes the six fields in a fixed order and the protected
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * always change together.
 */
package com.cybenex.dashboard.newmodels;

import android.os.Parcel;
import android.os.Parcelable;

/** One row of a sort, filter, year or menu sheet: id, key sent to the server, label, icon and selection state. */
public class Sort implements Parcelable {
    private int id;
    private String key;
    private String name;
    private int icon;
    private boolean selected;
    private boolean isDefault;

    public Sort() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later field.
     */
    protected Sort(Parcel in) {
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        icon = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        selected = in.readByte() != 0;
        isDefault = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeInt(icon);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    /**
     * Android looks this field up by its exact name CREATOR when unparcelling; newArray supplies
     * the array when a whole Sort array is read.
     */
    public static final Creator<Sort> CREATOR = new Creator<Sort>() {
        @Override
        public Sort createFromParcel(Parcel in) {
            return new Sort(in);
        }

        @Override
        public Sort[] newArray(int size) {
            return new Sort[size];
        }
    };
}
