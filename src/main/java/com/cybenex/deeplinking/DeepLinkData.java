/*
 * Carries a parsed deep link between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the six fields in the same order with matching types; otherwise every
 * field after a mismatch is read wrongly.
 */
package com.cybenex.deeplinking;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.HashMap;

/** What a deep link points to: target type, id, content type and id, query params and payload. */
public class DeepLinkData implements Parcelable {
    private String type;
    private String id;
    private int contentType;
    private String contentId;
    /**
     * Query parameters other than payload; may be null, which writeValue and readValue carry
     * through.
     */
    private HashMap<String,String> params;
    private String payload;

    public DeepLinkData() {
    }

    protected DeepLinkData(Parcel in) {
        type = in.readString();
        id = in.readString();
        contentType = in.readInt();
        contentId = in.readString();
        // readValue rebuilds the map written by writeValue, null included. The cast is unchecked,
        // so its entries are only assumed to be strings.
        params = (HashMap<String,String>) in.readValue(DeepLinkData.class.getClassLoader());
        payload = in.readString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public HashMap<String,String> getParams() {
        return params;
    }

    public void setParams(HashMap<String,String> params) {
        this.params = params;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeInt(contentType);
        dest.writeString(contentId);
        dest.writeValue(params);
        dest.writeString(payload);
    }

    /**
     * Android rebuilds instances from a parcel through this field, which must be public, static
     * and named CREATOR.
     */
    public static final Creator<DeepLinkData> CREATOR = new Creator<DeepLinkData>() {
        @Override
        public DeepLinkData createFromParcel(Parcel in) {
            return new DeepLinkData(in);
        }

        @Override
        public DeepLinkData[] newArray(int size) {
            return new DeepLinkData[size];
        }
    };
}
