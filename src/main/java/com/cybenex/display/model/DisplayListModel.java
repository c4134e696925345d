/*
 * Parcelable holder for one display's name and sign-in details, so it can travel in Intents and
 * Bundles. The Parcel constructor reads the seven fields in exactly the order writeToParcel writes
 * them, so any added or reordered field must change both together. authEnabled is a nullable
 * Boolean written with writeValue, so null survives the round trip, while detailsLoaded travels as
 * a single byte.
 */
package com.cybenex.display.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A signage display: its name, and whether and how it is signed in. */
public class DisplayListModel implements Parcelable {
    private int id;
    private String name;
    private String authStatus;
    /**
     * Boxed so that unknown (null) stays distinct from false; isAuthEnabled can return null, and
     * unboxing that result directly throws NullPointerException.
     */
    private Boolean authEnabled;
    private String username;
    private String password;
    private boolean detailsLoaded;

    public DisplayListModel() {
    }

    protected DisplayListModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        authStatus = in.readString();
        // readValue needs a class loader to rebuild the value, and gives back null where
        // writeValue wrote null.
        authEnabled = (Boolean) in.readValue(DisplayListModel.class.getClassLoader());
        username = in.readString();
        password = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        detailsLoaded = in.readByte() != 0;
    }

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

    public String getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    public Boolean isAuthEnabled() {
        return authEnabled;
    }

    public void setAuthEnabled(Boolean authEnabled) {
        this.authEnabled = authEnabled;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isDetailsLoaded() {
        return detailsLoaded;
    }

    public void setDetailsLoaded(boolean detailsLoaded) {
        this.detailsLoaded = detailsLoaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(authStatus);
        dest.writeValue(authEnabled);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeByte((byte) (detailsLoaded ? 1 : 0));
    }

    /**
     * Android looks up this CREATOR field by name to rebuild instances; it delegates to the Parcel
     * constructor above.
     */
    public static final Creator<DisplayListModel> CREATOR = new Creator<DisplayListModel>() {
        @Override
        public DisplayListModel createFromParcel(Parcel in) {
            return new DisplayListModel(in);
        }

        @Override
        public DisplayListModel[] newArray(int size) {
            return new DisplayListModel[size];
        }
    };
}
