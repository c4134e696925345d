/*
 * Parcelable record of one survey submission. writeToParcel writes id, user, status and
 * submittedAt in that order, and the protected constructor, reached through CREATOR, reads them
 * back in that same order. user goes through writeValue and readValue, which record its type and
 * allow null.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;
import com.cybenex.base.model.UserData;

/** One submission of a survey, listed for approvers. */
public class SubmissionModel implements Parcelable {

    private int id;
    private UserData user;
    private int status;
    private String submittedAt;

    public SubmissionModel() {
    }

    public int getId() {
        return id;
    }

    public UserData getUser() {
        return user;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The reads must mirror writeToParcel's order exactly. The class loader lets readValue locate
     * UserData's class.
     */
    protected SubmissionModel(Parcel in) {
        id = in.readInt();
        user = (UserData) in.readValue(SubmissionModel.class.getClassLoader());
        status = in.readInt();
        submittedAt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeValue(user);
        dest.writeInt(status);
        dest.writeString(submittedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubmissionModel> CREATOR = new Creator<SubmissionModel>() {
        @Override
        public SubmissionModel createFromParcel(Parcel in) {
            return new SubmissionModel(in);
        }

        @Override
        public SubmissionModel[] newArray(int size) {
            return new SubmissionModel[size];
        }
    };
}
