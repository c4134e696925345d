/*
 * Holds the settings for an e-mail tied to a post: the texts per language, whether to send on
 * publish, whether to send a reminder, and the reminder's type and date. Callers fill it through
 * the setters and hand it between Android components as a Parcelable. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, so the two must always change
 * together.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/** The e-mail an admin schedules with a post: on publish and/or as a reminder. */
public class ContentEmailPushNotification implements Parcelable {

    /**
     * One entry per language. A null list is written and read back as null by writeValue and
     * readValue.
     */
    private ArrayList<PushNotificationLang> notificationLangs;
    private boolean sendOnPublish;
    private boolean sendReminder;
    /**
     * Stored and parcelled as a plain int. The class does not tie it or reminderDate to
     * sendReminder, so both are kept even when sendReminder is false.
     */
    private int reminderType;
    private String reminderDate;

    public ContentEmailPushNotification() {
    }

    public void setNotificationLangs(ArrayList<PushNotificationLang> notificationLangs) {
        this.notificationLangs = notificationLangs;
    }

    public void setSendOnPublish(boolean sendOnPublish) {
        this.sendOnPublish = sendOnPublish;
    }

    public void setSendReminder(boolean sendReminder) {
        this.sendReminder = sendReminder;
    }

    public void setReminderType(int reminderType) {
        this.reminderType = reminderType;
    }

    public void setReminderDate(String reminderDate) {
        this.reminderDate = reminderDate;
    }

    protected ContentEmailPushNotification(Parcel in) {
        // The class loader lets readValue rebuild the PushNotificationLang items. The cast holds
        // because writeToParcel writes this same field first with writeValue.
        notificationLangs = (ArrayList<PushNotificationLang>) in.readValue(ContentEmailPushNotification.class.getClassLoader());
        // Each flag travels as one byte: 1 for true, 0 for false. Any nonzero byte reads back as
        // true.
        sendOnPublish = in.readByte() != 0;
        sendReminder = in.readByte() != 0;
        reminderType = in.readInt();
        reminderDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is list, two flag bytes, int, then string. It must mirror the Parcel
        // constructor.
        dest.writeValue(notificationLangs);
        dest.writeByte((byte) (sendOnPublish ? 1 : 0));
        dest.writeByte((byte) (sendReminder ? 1 : 0));
        dest.writeInt(reminderType);
        dest.writeString(reminderDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ContentEmailPushNotification> CREATOR = new Creator<ContentEmailPushNotification>() {
        @Override
        public ContentEmailPushNotification createFromParcel(Parcel in) {
            return new ContentEmailPushNotification(in);
        }

        @Override
        public ContentEmailPushNotification[] newArray(int size) {
            return new ContentEmailPushNotification[size];
        }
    };
}
