/*
 * Holds a campaign's numeric id and tracking code and carries them as a Parcel, nested inside
 * CampaignTrackingData. The Parcel constructor reads the int and then the string, in the order
 * writeToParcel writes them.
 */
package com.cybenex.pushnotification.jsonmodels;

import android.os.Parcel;
import android.os.Parcelable;

/** The campaign a push notification belongs to. */
public class CampaignInfo implements Parcelable {
    /**
     * Primitive, so an instance whose id is never set holds 0.
     */
    private int campaignId;
    private String trackingCode;

    public CampaignInfo() {
    }

    protected CampaignInfo(Parcel in) {
        // Read order must match writeToParcel: the int first, then the string. A swap on one side
        // alone corrupts both values.
        campaignId = in.readInt();
        trackingCode = in.readString();
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(campaignId);
        dest.writeString(trackingCode);
    }

    public static final Creator<CampaignInfo> CREATOR = new Creator<CampaignInfo>() {
        @Override
        public CampaignInfo createFromParcel(Parcel in) {
            return new CampaignInfo(in);
        }

        @Override
        public CampaignInfo[] newArray(int size) {
            return new CampaignInfo[size];
        }
    };
}
