/*
 * Holds one language's subject and message for a push or e-mail notification. Instances are filled
 * only through setters, collected into the notificationLangs lists, and parcelled as three strings
 * in a fixed order.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** The text of a push or e-mail notification in one language. */
public class PushNotificationLang implements Parcelable {

    /**
     * A plain string. No format is checked here.
     */
    private String language;
    private String subject;
    private String message;

    public PushNotificationLang() {
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The reads follow writeToParcel's order: language, subject, message. Each field may be null,
     * because writeString and readString keep null.
     */
    protected PushNotificationLang(Parcel in) {
        language = in.readString();
        subject = in.readString();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. Swapping subject and message would exchange
        // the two texts silently.
        dest.writeString(language);
        dest.writeString(subject);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushNotificationLang> CREATOR = new Creator<PushNotificationLang>() {
        @Override
        public PushNotificationLang createFromParcel(Parcel in) {
            return new PushNotificationLang(in);
        }

        @Override
        public PushNotificationLang[] newArray(int size) {
            return new PushNotificationLang[size];
        }
    };
}
