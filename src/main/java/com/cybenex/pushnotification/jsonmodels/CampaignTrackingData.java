/*
 * Wraps the CampaignInfo of a push notification and carries it as a Parcel. writeToParcel writes
 * the nested CampaignInfo with writeParcelable, and the Parcel constructor reads it back with
 * CampaignInfo's class loader. A null campaignInfo survives the round trip as null.
 */
package com.cybenex.pushnotification.jsonmodels;

import android.os.Parcel;
import android.os.Parcelable;

/** Campaign data carried by a push notification. */
public class CampaignTrackingData implements Parcelable {
    private CampaignInfo campaignInfo;

    public CampaignTrackingData() {
    }

    protected CampaignTrackingData(Parcel in) {
        campaignInfo = in.readParcelable(CampaignInfo.class.getClassLoader());
    }

    /**
     * May return null when no campaign info was set or parsed, so check it before reading the id
     * or code through it.
     */
    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }

    public void setCampaignInfo(CampaignInfo campaignInfo) {
        this.campaignInfo = campaignInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(campaignInfo, flags);
    }

    public static final Creator<CampaignTrackingData> CREATOR = new Creator<CampaignTrackingData>() {
        @Override
        public CampaignTrackingData createFromParcel(Parcel in) {
            return new CampaignTrackingData(in);
        }

        @Override
        public CampaignTrackingData[] newArray(int size) {
            return new CampaignTrackingData[size];
        }
    };
}
