/*
 * Holds the texts of an alert: a title, a description, positive and negative button labels, and an
 * optional part of the text to show in bold. The SerializedName keys let Gson map it from JSON.
 * The Parcelable side, made of CREATOR, writeToParcel and the Parcel constructor, lets it travel
 * in an Intent or Bundle.
 */
package com.cybenex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CommonAlertModel implements Parcelable, Serializable {

    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String description;
    @SerializedName("btnPositive")
    private String positiveButtonText;
    @SerializedName("btnNegative")
    private String negativeButtonText;
    /**
     * Read from the JSON key stringToBold. It stays null when the four-argument constructor is
     * used.
     */
    @SerializedName("stringToBold")
    private String boldText;

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getDescription() {
        return description;
    }

    public String getBoldText() {
        return boldText;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Leaves boldText null. Because writeString accepts null, such a model still passes through a
     * Parcel and comes back with a null bold text.
     */
    public CommonAlertModel(String title, String description, String positiveButtonText, String negativeButtonText) {
        this.title = title;
        this.description = description;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
    }

    public CommonAlertModel(String title, String description, String positiveButtonText, String negativeButtonText, String boldText) {
        this.title = title;
        this.description = description;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.boldText = boldText;
    }

    /**
     * Fields are read in the order writeToParcel writes them: title, description, positive,
     * negative, then bold text. Changing one side without the other mixes up the values.
     */
    public CommonAlertModel(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.positiveButtonText = in.readString();
        this.negativeButtonText = in.readString();
        this.boldText = in.readString();
    }

    /**
     * Required by Parcelable. The framework calls it to rebuild a model, or an array of them, when
     * reading a Parcel.
     */
    public static final Creator<CommonAlertModel> CREATOR = new Creator<CommonAlertModel>() {
        @Override
        public CommonAlertModel createFromParcel(Parcel in) {
            return new CommonAlertModel(in);
        }

        @Override
        public CommonAlertModel[] newArray(int size) {
            return new CommonAlertModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.positiveButtonText);
        dest.writeString(this.negativeButtonText);
        dest.writeString(this.boldText);
    }
}
