/*
 * Holds the parts of a postal address as strings: two address lines, city, state, country and zip
 * code. It carries them as a Parcel. The Parcel constructor reads the six strings in exactly the
 * order writeToParcel writes them. A Parcel stores no field names, so a swap on one side would put
 * each value in the wrong field. Any field may be null, and Parcel string reads and writes keep
 * null as null.
 */
package com.cybenex.settings.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A postal address kept as the value of an address profile attribute. */
public class AddressModel implements Parcelable {
    /**
     * All six fields are free text; nothing here trims or validates them.
     */
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String country;
    /**
     * Kept as a string, so leading zeros survive.
     */
    private String zipCode;

    public AddressModel() {
    }

    protected AddressModel(Parcel in) {
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        zipCode = in.readString();
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(zipCode);
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };
}
