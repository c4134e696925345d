/*
 * Holds one recognition template read from JSON and lets it pass between Android components as a
 * Parcelable. With Gson, the JSON key "private" fills isPrivate because Java reserves that word;
 * other fields map by their own names. Only points and selected can change after creation. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR is
 * what Android uses to rebuild an instance from a parcel.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;
import com.cybenex.rewards.new_models.Reward;
import com.google.gson.annotations.SerializedName;

/** A recognition type (badge) with its points and optional reward. */
public class RecognitionTemplate implements Parcelable {

    private int id;
    private String name;
    private String iconUrl;
    private long points;
    private long maxPoints;
    private boolean pointsEditable;
    @SerializedName("private")
    private boolean isPrivate;
    private int rewardType;
    private String rewardText;
    private Reward reward;
    /**
     * Unlike most fields it has a setter, so a list can mark the chosen template; it is parcelled
     * too, so a choice survives a trip through a Bundle.
     */
    private boolean selected;

    public RecognitionTemplate() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public long getMaxPoints() {
        return maxPoints;
    }

    public boolean isPointsEditable() {
        return pointsEditable;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getRewardText() {
        return rewardText;
    }

    public Reward getReward() {
        return reward;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Must read in the same order and with the same types as writeToParcel, because a parcel holds
     * bare values without names; moving or adding a field on only one side shifts every later
     * read. Booleans travel as one byte, where non-zero means true.
     */
    protected RecognitionTemplate(Parcel in) {
        id = in.readInt();
        name = in.readString();
        iconUrl = in.readString();
        points = in.readLong();
        maxPoints = in.readLong();
        pointsEditable = in.readByte() != 0;
        isPrivate = in.readByte() != 0;
        rewardType = in.readInt();
        rewardText = in.readString();
        // readValue pairs with writeValue, which tags the value's type, so a null reward comes
        // back as null.
        reward = (Reward) in.readValue(RecognitionTemplate.class.getClassLoader());
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeLong(points);
        dest.writeLong(maxPoints);
        dest.writeByte((byte) (pointsEditable ? 1 : 0));
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeInt(rewardType);
        dest.writeString(rewardText);
        dest.writeValue(reward);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecognitionTemplate> CREATOR = new Creator<RecognitionTemplate>() {
        @Override
        public RecognitionTemplate createFromParcel(Parcel in) {
            return new RecognitionTemplate(in);
        }

        @Override
        public RecognitionTemplate[] newArray(int size) {
            return new RecognitionTemplate[size];
        }
    };
}
