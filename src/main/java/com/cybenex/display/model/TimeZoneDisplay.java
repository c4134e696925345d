/*
 * Parcelable time-zone choice holding a string id, name, display label and selected flag.
 * AuthTimezoneFragment fills id, name and displayName all with the same zone id and derives the
 * item's position from the id, so an id outside the device's zone list gives position -1. Parcel
 * order is id, name, displayName, selected on both write and read.
 */
package com.cybenex.display.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A time zone that can be picked for a display: its id (e.g. "Europe/Berlin"), name and shown label. */
public class TimeZoneDisplay implements Parcelable {
    /**
     * Unlike the other pickable models, the id is a String rather than an int.
     */
    private String id;
    private String name;
    private String displayName;
    private boolean selected;

    public TimeZoneDisplay() {
    }

    protected TimeZoneDisplay(Parcel in) {
        id = in.readString();
        name = in.readString();
        displayName = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        selected = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<TimeZoneDisplay> CREATOR = new Creator<TimeZoneDisplay>() {
        @Override
        public TimeZoneDisplay createFromParcel(Parcel in) {
            return new TimeZoneDisplay(in);
        }

        @Override
        public TimeZoneDisplay[] newArray(int size) {
            return new TimeZoneDisplay[size];
        }
    };
}
