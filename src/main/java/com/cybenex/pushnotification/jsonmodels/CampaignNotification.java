/*
 * Holds a notification's title and body and its data payload, and carries them as a Parcel as the
 * notification inside CampaignTrackingResult. The two strings go first and the nested
 * CampaignNotificationData last. The Parcel constructor reads them back in that same order.
 */
package com.cybenex.pushnotification.jsonmodels;

import android.os.Parcel;
import android.os.Parcelable;

/** A campaign notification as the tracking call returns it. */
public class CampaignNotification implements Parcelable {
    private String title;
    private String body;
    private CampaignNotificationData data;

    public CampaignNotification() {
    }

    protected CampaignNotification(Parcel in) {
        title = in.readString();
        body = in.readString();
        // readParcelable uses CampaignNotificationData's class loader to find its CREATOR; a null
        // written by writeParcelable comes back as null.
        data = in.readParcelable(CampaignNotificationData.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public CampaignNotificationData getData() {
        return data;
    }

    public void setData(CampaignNotificationData data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(body);
        // writeParcelable records the class before the fields, so data may be null here; flags
        // pass through to the nested write.
        dest.writeParcelable(data, flags);
    }

    public static final Creator<CampaignNotification> CREATOR = new Creator<CampaignNotification>() {
        @Override
        public CampaignNotification createFromParcel(Parcel in) {
            return new CampaignNotification(in);
        }

        @Override
        public CampaignNotification[] newArray(int size) {
            return new CampaignNotification[size];
        }
    };
}
