/*
 * Parcelable channel with an id, a name, a nested ChannelIcon and four boolean flags. The parcel
 * constructor and writeToParcel must keep one order: id, name, icon, then global, selected,
 * disabled and preselected, each flag as a single byte. Adding a field means inserting it at the
 * same position on both sides. The flags are independent of one another, and nothing here stops a
 * channel from being both disabled and selected.
 */
package com.cybenex.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A social channel posts go to; ids -2 and -3 are the location channels. */
public class SocialChannelModel implements Parcelable {
    private int id;
    private String name;
    /**
     * May be null; writeParcelable records the null, and readParcelable returns null for it.
     */
    private ChannelIcon icon;
    private boolean global;
    private boolean selected;
    private boolean disabled;
    /**
     * A separate flag from selected; this class keeps the two apart and never derives one from the
     * other.
     */
    private boolean preselected;

    public SocialChannelModel() {
    }

    protected SocialChannelModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // The ChannelIcon class loader is passed so that the nested object's CREATOR can be found
        // when the parcel is read.
        icon = in.readParcelable(ChannelIcon.class.getClassLoader());
        global = in.readByte() != 0;
        selected = in.readByte() != 0;
        disabled = in.readByte() != 0;
        preselected = in.readByte() != 0;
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

    public ChannelIcon getIcon() {
        return icon;
    }

    public void setIcon(ChannelIcon icon) {
        this.icon = icon;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isPreselected() {
        return preselected;
    }

    public void setPreselected(boolean preselected) {
        this.preselected = preselected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // Written through its own writeToParcel, with the same flags passed on.
        dest.writeParcelable(icon, flags);
        dest.writeByte((byte) (global ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeByte((byte) (preselected ? 1 : 0));
    }

    public static final Creator<SocialChannelModel> CREATOR = new Creator<SocialChannelModel>() {
        @Override
        public SocialChannelModel createFromParcel(Parcel in) {
            return new SocialChannelModel(in);
        }

        @Override
        public SocialChannelModel[] newArray(int size) {
            return new SocialChannelModel[size];
        }
    };
}
