package com.cybenex.interactions.NewInteraction.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** A survey or interaction as the interaction screens open it. */
public class InteractionDetailsModel implements Parcelable {

    private int id;
    private int interactionId;
    private int type;
    private String title;
    private String label;
    private String webLink;
    private String origin;
    private String originTermId;
    private boolean bookmarked;
    private boolean testNotification;
    private String interactionKey;
    private ReporteeSelection reporteeSelection;

    public InteractionDetailsModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInteractionId() {
        return interactionId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getWebLink() {
        return webLink;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOriginTermId() {
        return originTermId;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public boolean isTestNotification() {
        return testNotification;
    }

    public void setInteractionKey(String interactionKey) {
        this.interactionKey = interactionKey;
    }

    public ReporteeSelection getReporteeSelection() {
        return reporteeSelection;
    }

    public String getActivityOrigin() {
        return origin;
    }

    public String getTermId() {
        return originTermId;
    }

    public void setTrackingSource(String trackingSource) {
        this.origin = trackingSource;
    }

    public void setTrackingId(String trackingId) {
        this.originTermId = trackingId;
    }

    public static String addQueryParameter(String url, String key, String value) {
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    protected InteractionDetailsModel(Parcel in) {
        id = in.readInt();
        interactionId = in.readInt();
        type = in.readInt();
        title = in.readString();
        label = in.readString();
        webLink = in.readString();
        origin = in.readString();
        originTermId = in.readString();
        bookmarked = in.readByte() != 0;
        testNotification = in.readByte() != 0;
        interactionKey = in.readString();
        reporteeSelection = (ReporteeSelection) in.readValue(InteractionDetailsModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(interactionId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(label);
        dest.writeString(webLink);
        dest.writeString(origin);
        dest.writeString(originTermId);
        dest.writeByte((byte) (bookmarked ? 1 : 0));
        dest.writeByte((byte) (testNotification ? 1 : 0));
        dest.writeString(interactionKey);
        dest.writeValue(reporteeSelection);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InteractionDetailsModel> CREATOR = new Creator<InteractionDetailsModel>() {
        @Override
        public InteractionDetailsModel createFromParcel(Parcel in) {
            return new InteractionDetailsModel(in);
        }

        @Override
        public InteractionDetailsModel[] newArray(int size) {
            return new InteractionDetailsModel[size];
        }
    };

    /** Whether the user picks reportees before answering. */
    public static class ReporteeSelection implements Parcelable {

        private boolean enabled;

        public ReporteeSelection() {
        }

        public boolean isEnabled() {
            return enabled;
        }

        protected ReporteeSelection(Parcel in) {
            enabled = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (enabled ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ReporteeSelection> CREATOR = new Creator<ReporteeSelection>() {
            @Override
            public ReporteeSelection createFromParcel(Parcel in) {
                return new ReporteeSelection(in);
            }

            @Override
            public ReporteeSelection[] newArray(int size) {
                return new ReporteeSelection[size];
            }
        };
    }
}
