/*
 * Carries one interaction's details between Android components as a Parcelable. writeToParcel
 * flattens every field into a Parcel, and the protected Parcel constructor, reached through
 * CREATOR, rebuilds them in the same order. Ints and strings are written directly and booleans as
 * 0/1 bytes. The nested UserData, Media, Reference, SubmissionStatus, SubmissionModel and
 * ReporteeSelection objects go through writeValue and readValue, which also carry null. Several
 * accessors share one field: getOrigin and getActivityOrigin both read origin, which
 * setTrackingSource writes; getOriginTermId and getTermId both read originTermId, which
 * setTrackingId writes; setUser and setSelectedUser both write user.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import com.cybenex.base.model.UserData;

/** A survey or interaction as the interaction screens open it. */
public class InteractionDetailsModel implements Parcelable {

    private int id;
    private int interactionId;
    private int type;
    private String title;
    private String label;
    private String webLink;
    /**
     * Read by getOrigin and getActivityOrigin and written only by setTrackingSource, so both
     * getters always return the same value.
     */
    private String origin;
    /**
     * Read by getOriginTermId and getTermId and written by setTrackingId.
     */
    private String originTermId;
    /**
     * This flag and the next are parceled as one byte each.
     */
    private boolean bookmarked;
    private boolean testNotification;
    /**
     * Written through setInteractionKey and carried through the parcel like every other field.
     */
    private String interactionKey;
    private String htmlContent;
    private String infoMessage;
    private int submissionSetting;
    private int summarySetting;
    private int leaderboardSetting;
    /**
     * Both setUser and setSelectedUser write this field, so the last call of either wins.
     */
    private UserData user;
    private Media media;
    private Reference reference;
    private SubmissionStatus submissionStatus;
    private String submissionId;
    private SubmissionModel submission;
    private ReporteeSelection reporteeSelection;

    /**
     * Leaves every field at its Java default: 0, false or null.
     */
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

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public int getSubmissionSetting() {
        return submissionSetting;
    }

    public int getSummarySetting() {
        return summarySetting;
    }

    public int getLeaderboardSetting() {
        return leaderboardSetting;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public Media getMedia() {
        return media;
    }

    public Reference getReference() {
        return reference;
    }

    public SubmissionStatus getSubmissionStatus() {
        return submissionStatus;
    }

    public String getSubmissionId() {
        return submissionId;
    }

    public SubmissionModel getSubmission() {
        return submission;
    }

    public ReporteeSelection getReporteeSelection() {
        return reporteeSelection;
    }

    /**
     * Returns the same field as getOrigin.
     */
    public String getActivityOrigin() {
        return origin;
    }

    /**
     * Same effect as setUser.
     */
    public void setSelectedUser(UserData selectedUser) {
        this.user = selectedUser;
    }

    /**
     * Returns the same field as getOriginTermId.
     */
    public String getTermId() {
        return originTermId;
    }

    /**
     * Overwrites origin, so getOrigin and getActivityOrigin both see the new value.
     */
    public void setTrackingSource(String trackingSource) {
        this.origin = trackingSource;
    }

    /**
     * Overwrites originTermId, which getOriginTermId and getTermId both return.
     */
    public void setTrackingId(String trackingId) {
        this.originTermId = trackingId;
    }

    /**
     * Returns url with key=value appended after any existing query, both encoded by the Uri
     * builder. For example, "s?a=1" with key b and value "x y" gives "s?a=1&b=x%20y". Static, and
     * it does not touch the model's fields.
     */
    public static String addQueryParameter(String url, String key, String value) {
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    /**
     * Reads in exactly the order writeToParcel writes. A Parcel holds no field names, so a
     * reordered or missing read silently shifts every later value into the wrong field.
     */
    protected InteractionDetailsModel(Parcel in) {
        id = in.readInt();
        interactionId = in.readInt();
        type = in.readInt();
        title = in.readString();
        label = in.readString();
        webLink = in.readString();
        origin = in.readString();
        originTermId = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        bookmarked = in.readByte() != 0;
        testNotification = in.readByte() != 0;
        interactionKey = in.readString();
        htmlContent = in.readString();
        infoMessage = in.readString();
        submissionSetting = in.readInt();
        summarySetting = in.readInt();
        leaderboardSetting = in.readInt();
        // readValue needs a class loader to find the Parcelable class recorded with the value. It
        // returns null when null was written, so each nested object may be absent.
        user = (UserData) in.readValue(InteractionDetailsModel.class.getClassLoader());
        media = (Media) in.readValue(InteractionDetailsModel.class.getClassLoader());
        reference = (Reference) in.readValue(InteractionDetailsModel.class.getClassLoader());
        submissionStatus = (SubmissionStatus) in.readValue(InteractionDetailsModel.class.getClassLoader());
        submissionId = in.readString();
        submission = (SubmissionModel) in.readValue(InteractionDetailsModel.class.getClassLoader());
        reporteeSelection = (ReporteeSelection) in.readValue(InteractionDetailsModel.class.getClassLoader());
    }

    /**
     * Any new field must be written here and read in the Parcel constructor at the same position.
     */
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
        dest.writeString(htmlContent);
        dest.writeString(infoMessage);
        dest.writeInt(submissionSetting);
        dest.writeInt(summarySetting);
        dest.writeInt(leaderboardSetting);
        // writeValue stores the value's type together with its data, which is what lets readValue
        // pick the right CREATOR on the way back.
        dest.writeValue(user);
        dest.writeValue(media);
        dest.writeValue(reference);
        dest.writeValue(submissionStatus);
        dest.writeString(submissionId);
        dest.writeValue(submission);
        dest.writeValue(reporteeSelection);
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework looks this field up by the name CREATOR when unparceling. createFromParcel
     * delegates to the protected constructor, and newArray serves typed arrays.
     */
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

        /**
         * Reads back the single byte that writeToParcel writes; any nonzero value means enabled.
         */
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

    /** The cover image of an interaction. */
    public static class Media implements Parcelable {

        private String url;

        public Media() {
        }

        public String getUrl() {
            return url;
        }

        /**
         * Reads the one string written by writeToParcel; a null url round-trips as null.
         */
        protected Media(Parcel in) {
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media createFromParcel(Parcel in) {
                return new Media(in);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };
    }

    /** The interaction this one refers to, loaded in its place. */
    public static class Reference implements Parcelable {

        private int referenceId;
        private String referenceKey;

        public Reference() {
        }

        public int getReferenceId() {
            return referenceId;
        }

        public String getReferenceKey() {
            return referenceKey;
        }

        /**
         * Reads the int, then the string, in the same order as writeToParcel.
         */
        protected Reference(Parcel in) {
            referenceId = in.readInt();
            referenceKey = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(referenceId);
            dest.writeString(referenceKey);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Reference> CREATOR = new Creator<Reference>() {
            @Override
            public Reference createFromParcel(Parcel in) {
                return new Reference(in);
            }

            @Override
            public Reference[] newArray(int size) {
                return new Reference[size];
            }
        };
    }

    /** Whether the submission status is hidden from the user. */
    public static class SubmissionStatus implements Parcelable {

        private boolean hidden;

        public SubmissionStatus() {
        }

        public boolean isHidden() {
            return hidden;
        }

        /**
         * Reads the single byte written by writeToParcel; any nonzero value means hidden.
         */
        protected SubmissionStatus(Parcel in) {
            hidden = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (hidden ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SubmissionStatus> CREATOR = new Creator<SubmissionStatus>() {
            @Override
            public SubmissionStatus createFromParcel(Parcel in) {
                return new SubmissionStatus(in);
            }

            @Override
            public SubmissionStatus[] newArray(int size) {
                return new SubmissionStatus[size];
            }
        };
    }
}
