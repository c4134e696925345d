/*
 * Holds the id of a campaign tracking record and the notification returned with it, and carries
 * both as a Parcel. It nests CampaignNotification, which in turn nests CampaignNotificationData,
 * so the whole chain is written and read through each level's writeToParcel and CREATOR. The int
 * goes first and the notification second, in the same order on both sides.
 */
package com.cybenex.pushnotification.jsonmodels;

import android.os.Parcel;
import android.os.Parcelable;

/** The result of tracking an opened campaign notification. */
public class CampaignTrackingResult implements Parcelable {
    /**
     * Primitive, so it holds 0 when never set.
     */
    private int campaignTrackId;
    private CampaignNotification notification;

    public CampaignTrackingResult() {
    }

    protected CampaignTrackingResult(Parcel in) {
        campaignTrackId = in.readInt();
        // CampaignNotification's class loader lets the Parcel find its CREATOR, which then reads
        // the nested data.
        notification = in.readParcelable(CampaignNotification.class.getClassLoader());
    }

    public int getCampaignTrackId() {
        return campaignTrackId;
    }

    public void setCampaignTrackId(int campaignTrackId) {
        this.campaignTrackId = campaignTrackId;
    }

    public CampaignNotification getNotification() {
        return notification;
    }

    public void setNotification(CampaignNotification notification) {
        this.notification = notification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(campaignTrackId);
        dest.writeParcelable(notification, flags);
    }

    public static final Creator<CampaignTrackingResult> CREATOR = new Creator<CampaignTrackingResult>() {
        @Override
        public CampaignTrackingResult createFromParcel(Parcel in) {
            return new CampaignTrackingResult(in);
        }

        @Override
        public CampaignTrackingResult[] newArray(int size) {
            return new CampaignTrackingResult[size];
        }
    };
}
