/*
 * Parcelable department record whose selected flag carries a list's pick state along with the id
 * and name when it is passed between screens. The parcel constructor and writeToParcel must keep
 * the same field order: id, then name, then the flag.
 */
package com.cybenex.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A department of the company; pickable in lists. */
public class Department implements Parcelable {
    private int id;
    private String name;
    /**
     * UI pick state rather than server data; it still travels in the parcel, so a list passed to
     * another screen keeps its ticks.
     */
    private boolean selected;

    public Department() {
    }

    protected Department(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // A boolean travels as one byte: writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        selected = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
