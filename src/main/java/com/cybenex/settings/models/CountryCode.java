/*
 * Holds one country (id, name, short code and dialling code) as a mutable bean that Android can
 * pass between components as a Parcelable. writeToParcel writes the four fields, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.cybenex.settings.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A country with its dialling code, for phone fields (parcelled to the address editor). */
public class CountryCode implements Parcelable {
    private int id;
    private String name;
    private String code;
    private String dialCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public CountryCode() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (one int, then three
     * strings); changing one side without the other shifts every later value.
     */
    protected CountryCode(Parcel in) {
        id = in.readInt();
        name = in.readString();
        code = in.readString();
        dialCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(dialCode);
    }

    @Override
    public int describeContents() {
        // None of the parcelled fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this field by name when it rebuilds a CountryCode from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<CountryCode> CREATOR = new Creator<CountryCode>() {
        @Override
        public CountryCode createFromParcel(Parcel in) {
            return new CountryCode(in);
        }

        @Override
        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };
}
