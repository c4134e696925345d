/*
 * Describes one GIF chosen for a post or comment (id, url, label, type and aspect ratio) and
 * parcels it between screens. Several setters write the same field: setId, setGiphyId and setGifId
 * all set id, and setUrl and setGifUrl both set url, so whichever is called last wins.
 */
package com.cybenex.socialfeed.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A GIF picked from Giphy for a post or comment. */
public class GiphyMedia implements Parcelable {

    private String id;
    private String url;
    private String label;
    private String type;
    private float aspectRatio;

    public GiphyMedia() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Copies only the aspect ratio from the media info; id, url, label and type keep their current
     * values.
     */
    public void setMediaInfo(app.media.gif.GifMediaInfo mediaInfo) {
        this.aspectRatio = mediaInfo.getAspectRatio();
    }

    public void setGiphyId(String giphyId) {
        this.id = giphyId;
    }

    public void setGifId(String gifId) {
        this.id = gifId;
    }

    public void setGifUrl(String gifUrl) {
        this.url = gifUrl;
    }

    public String getGiphyId() {
        return id;
    }

    public String getGifUrl() {
        return url;
    }

    /**
     * The read order must mirror writeToParcel: four strings, then a float.
     */
    protected GiphyMedia(Parcel in) {
        id = in.readString();
        url = in.readString();
        label = in.readString();
        type = in.readString();
        aspectRatio = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(label);
        dest.writeString(type);
        dest.writeFloat(aspectRatio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild a GiphyMedia from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<GiphyMedia> CREATOR = new Creator<GiphyMedia>() {
        @Override
        public GiphyMedia createFromParcel(Parcel in) {
            return new GiphyMedia(in);
        }

        @Override
        public GiphyMedia[] newArray(int size) {
            return new GiphyMedia[size];
        }
    };
}
