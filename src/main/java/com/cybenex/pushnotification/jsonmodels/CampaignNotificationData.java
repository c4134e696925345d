/*
 * Holds the single action URL of a campaign notification's payload and carries it as a Parcel,
 * nested inside CampaignNotification. With one string field, writeToParcel and the Parcel
 * constructor each move just that string, so a null URL stays null.
 */
package com.cybenex.pushnotification.jsonmodels;

import android.os.Parcel;
import android.os.Parcelable;

/** The payload of a campaign notification: where its action leads. */
public class CampaignNotificationData implements Parcelable {
    private String actionUrl;

    public CampaignNotificationData() {
    }

    protected CampaignNotificationData(Parcel in) {
        actionUrl = in.readString();
    }

    /**
     * Returned as received; nothing here checks that it is a URL or that it is non-empty.
     */
    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionUrl);
    }

    public static final Creator<CampaignNotificationData> CREATOR = new Creator<CampaignNotificationData>() {
        @Override
        public CampaignNotificationData createFromParcel(Parcel in) {
            return new CampaignNotificationData(in);
        }

        @Override
        public CampaignNotificationData[] newArray(int size) {
            return new CampaignNotificationData[size];
        }
    };
}
