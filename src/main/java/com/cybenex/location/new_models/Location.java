/*
 * Parcelable location record with an id, a name, a time zone and a selected flag used for picking
 * in lists. writeToParcel writes the four fields in order, and the protected constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.cybenex.location.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** A company location, with its time zone; pickable in lists. */
public class Location implements Parcelable {
    private int id;
    private String name;
    private String timeZone;
    /**
     * Parceled along with the rest, so a pick survives being passed between screens.
     */
    private boolean selected;

    public Location() {
    }

    /**
     * Reads must match writeToParcel's order: int, string, string, byte.
     */
    protected Location(Parcel in) {
        id = in.readInt();
        name = in.readString();
        timeZone = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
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

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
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
        dest.writeString(timeZone);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
