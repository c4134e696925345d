/*
 * Bundles a share or open intent's action, MIME type, file path, stream URIs and deep link so they
 * can travel between screens as a Parcelable. The parcel constructor must read the fields in
 * exactly the order that writeToParcel writes them; reordering either side shifts every later
 * field. The fields are set only through the constructors and there are no setters, so an instance
 * is not changed after it is created.
 */
package com.cybenex.base;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/** What another app shared with this one (or the link it opened), handed from screen to screen. */
public class ShareIntentData implements Parcelable {
    private String action;
    private String type;
    private String path;
    /**
     * May be null; writeTypedList then writes a null marker, and createTypedArrayList turns that
     * marker back into null rather than an empty list.
     */
    private ArrayList<Uri> uris;
    private String deepLink;

    public ShareIntentData(String action, String type, String path, ArrayList<Uri> uris, String deepLink) {
        this.action = action;
        this.type = type;
        this.path = path;
        this.uris = uris;
        this.deepLink = deepLink;
    }

    /**
     * Leaves all five fields null; parcelling such an instance writes null strings and a null
     * list, which read back as null.
     */
    public ShareIntentData() {
    }

    protected ShareIntentData(Parcel in) {
        action = in.readString();
        type = in.readString();
        path = in.readString();
        uris = in.createTypedArrayList(Uri.CREATOR);
        deepLink = in.readString();
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<Uri> getUris() {
        return uris;
    }

    public String getDeepLink() {
        return deepLink;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(type);
        dest.writeString(path);
        dest.writeTypedList(uris);
        dest.writeString(deepLink);
    }

    public static final Creator<ShareIntentData> CREATOR = new Creator<ShareIntentData>() {
        @Override
        public ShareIntentData createFromParcel(Parcel in) {
            return new ShareIntentData(in);
        }

        @Override
        public ShareIntentData[] newArray(int size) {
            return new ShareIntentData[size];
        }
    };
}
