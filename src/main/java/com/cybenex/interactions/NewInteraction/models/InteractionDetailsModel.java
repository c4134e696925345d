package com.cybenex.interactions.NewInteraction.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/** A survey or interaction as the interaction screens open it. */
public class InteractionDetailsModel implements Parcelable {

    private int id;
    private int interactionId;
    private int type;
    private String title;
    private String label;
    private String webLink;
    private String activityOrigin;
    private String origin;
    private String originTermId;
    private String termId;
    @SerializedName("bookmarked")
    private boolean isBookmarked;
    @SerializedName("testNotification")
    private boolean isTestNotification;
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

    public String getActivityOrigin() {
        return activityOrigin;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOriginTermId() {
        return originTermId;
    }

    public String getTermId() {
        return termId;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public boolean isTestNotification() {
        return isTestNotification;
    }

    public ReporteeSelection getReporteeSelection() {
        return reporteeSelection;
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
        activityOrigin = in.readString();
        origin = in.readString();
        originTermId = in.readString();
        termId = in.readString();
        isBookmarked = in.readByte() != 0;
        isTestNotification = in.readByte() != 0;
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
        dest.writeString(activityOrigin);
        dest.writeString(origin);
        dest.writeString(originTermId);
        dest.writeString(termId);
        dest.writeByte((byte) (isBookmarked ? 1 : 0));
        dest.writeByte((byte) (isTestNotification ? 1 : 0));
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
