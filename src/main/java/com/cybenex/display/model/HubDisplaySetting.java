/*
 * Parcelable display setting with an id, a name and a selected flag, listed and picked through
 * SettingListFragment, whose idOf and nameOf read the id and name. Fields are written and read
 * back in one fixed order, id, name, selected, so the constructor and writeToParcel must change
 * together.
 */
package com.cybenex.display.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A display setting (layout and content profile) that can be picked for a display. */
public class HubDisplaySetting implements Parcelable {
    private int id;
    private String name;
    private boolean selected;

    public HubDisplaySetting() {
    }

    protected HubDisplaySetting(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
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

    /**
     * Android looks up this CREATOR field by name to rebuild settings; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<HubDisplaySetting> CREATOR = new Creator<HubDisplaySetting>() {
        @Override
        public HubDisplaySetting createFromParcel(Parcel in) {
            return new HubDisplaySetting(in);
        }

        @Override
        public HubDisplaySetting[] newArray(int size) {
            return new HubDisplaySetting[size];
        }
    };
}
