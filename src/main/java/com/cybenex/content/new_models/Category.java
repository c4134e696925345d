/*
 * Holds one category with an id, a name and a selected flag that the UI toggles, and moves it
 * between Android components through a Parcel as id, then name, then the flag packed into one
 * byte.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** A content category that posts are filtered or tagged by. */
public class Category implements Parcelable {

    private int id;
    private String name;
    private boolean selected;

    public Category() {
    }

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

    /**
     * Writes the same field as setSelected, so either call changes what isSelected returns.
     */
    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    /**
     * Must read in exactly the order writeToParcel writes; a byte of 0 reads as false and any
     * other byte as true.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
