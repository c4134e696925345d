/*
 * Describes a claimable reward, or a claim result: its ids, texts, type, claim count, remaining
 * stock and whether it may be claimed again. It carries all of these as a Parcel. writeToParcel
 * and the Parcel constructor move nine fields in one fixed order. Every int reads as 0 and the
 * boolean as false when unset. remainingQuantity is a boxed Integer written with writeValue, so
 * null survives a round trip as a value distinct from 0.
 */
package com.cybenex.rewards.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** A reward the user can claim, or the result of claiming one. */
public class Reward implements Parcelable {
    /**
     * id and rewardId are kept and parcelled separately; nothing here ties one to the other.
     */
    private int id;
    private int rewardId;
    private String title;
    private String description;
    private String imageUrl;
    private int rewardType;
    private int claimedCount;
    /**
     * Boxed so that null stays distinct from 0; callers must check for null before unboxing it.
     */
    private Integer remainingQuantity;
    private boolean multipleClaimAllowed;

    public Reward() {
    }

    protected Reward(Parcel in) {
        id = in.readInt();
        rewardId = in.readInt();
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        rewardType = in.readInt();
        claimedCount = in.readInt();
        // readValue returns the Integer or null that writeValue tagged; the cast fails if the
        // writer's field order shifts.
        remainingQuantity = (Integer) in.readValue(Reward.class.getClassLoader());
        // The boolean arrives as one byte, and any nonzero value reads as true.
        multipleClaimAllowed = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getClaimedCount() {
        return claimedCount;
    }

    public void setClaimedCount(int claimedCount) {
        this.claimedCount = claimedCount;
    }

    public Integer getRemainingQuantity() {
        return remainingQuantity;
    }

    public void setRemainingQuantity(Integer remainingQuantity) {
        this.remainingQuantity = remainingQuantity;
    }

    public boolean isMultipleClaimAllowed() {
        return multipleClaimAllowed;
    }

    public void setMultipleClaimAllowed(boolean multipleClaimAllowed) {
        this.multipleClaimAllowed = multipleClaimAllowed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor field for field. A new field has to go in at the
        // same position on both sides.
        dest.writeInt(id);
        dest.writeInt(rewardId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeInt(rewardType);
        dest.writeInt(claimedCount);
        dest.writeValue(remainingQuantity);
        // Sent as 1 for true and 0 for false.
        dest.writeByte((byte) (multipleClaimAllowed ? 1 : 0));
    }

    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };
}
