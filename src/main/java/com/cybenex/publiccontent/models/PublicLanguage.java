/*
 * Describes one language of the public site: its code, display name and whether it is the default.
 * It is read from JSON and passed between components as a Parcel. The Parcel constructor reads
 * code, name and the default flag in the order writeToParcel writes them.
 */
package com.cybenex.publiccontent.models;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/** A language offered on the public content site. */
public class PublicLanguage implements Parcelable {

    private String code;
    private String name;
    /**
     * Maps the JSON key "default", which is a Java keyword and cannot be a field name.
     */
    @SerializedName("default")
    private boolean isDefault;

    public PublicLanguage() {
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    protected PublicLanguage(Parcel in) {
        code = in.readString();
        name = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        isDefault = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicLanguage> CREATOR = new Creator<PublicLanguage>() {
        @Override
        public PublicLanguage createFromParcel(Parcel in) {
            return new PublicLanguage(in);
        }

        @Override
        public PublicLanguage[] newArray(int size) {
            return new PublicLanguage[size];
        }
    };
}
