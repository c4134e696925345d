/*
 * Describes one milestone group, such as birthdays, anniversaries or new hires, with its type,
 * name, title, three filter ids and a count. Setters exist for every field except count. The
 * object moves between components as a Parcelable. Seven fields are written and read in one fixed
 * order, and most of them are ints, so a mismatch would not fail but would silently shift values
 * into the wrong fields.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** A milestone group (birthdays, anniversaries, new hires) with its filter ids and count. */
public class MilestoneData implements Parcelable {

    /**
     * A raw int. This class does not define which values are valid.
     */
    private int type;
    private String name;
    private String title;
    private int filterId;
    private int visibilityId;
    private int yearId;
    /**
     * Has no setter. Within this class only the Parcel constructor assigns it, so an instance made
     * with the no-arg constructor reports 0.
     */
    private int count;

    public MilestoneData() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public int getVisibilityId() {
        return visibilityId;
    }

    public void setVisibilityId(int visibilityId) {
        this.visibilityId = visibilityId;
    }

    public int getYearId() {
        return yearId;
    }

    public void setYearId(int yearId) {
        this.yearId = yearId;
    }

    public int getCount() {
        return count;
    }

    /**
     * Must read in writeToParcel's order: type, name, title, filterId, visibilityId, yearId,
     * count. Swapping two int reads would, for example, put the yearId value into visibilityId
     * with no error.
     */
    protected MilestoneData(Parcel in) {
        type = in.readInt();
        name = in.readString();
        title = in.readString();
        filterId = in.readInt();
        visibilityId = in.readInt();
        yearId = in.readInt();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the contract for the Parcel constructor above.
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeInt(filterId);
        dest.writeInt(visibilityId);
        dest.writeInt(yearId);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MilestoneData> CREATOR = new Creator<MilestoneData>() {
        @Override
        public MilestoneData createFromParcel(Parcel in) {
            return new MilestoneData(in);
        }

        @Override
        public MilestoneData[] newArray(int size) {
            return new MilestoneData[size];
        }
    };
}
