/*
 * Builds the body of a comment or reply: text, an admin flag, uploaded media ids, a GIF and
 * mentioned users, any of which may stay null. Two sets of setters write the same fields:
 * setComment and setText both set text, setPostAsAdmin and setAsAdmin both set asAdmin, and
 * setGiphyMedia and setGiphy both set giphy, so whichever is called last wins. The object can also
 * be parcelled, and the read and write orders are identical.
 */
package com.cybenex.content.new_models.Request;

import android.os.Parcel;
import android.os.Parcelable;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.socialfeed.models.GiphyMedia;
import java.util.ArrayList;
import java.util.List;

/** Body of the comment and reply calls. */
public class CommentRequest implements Parcelable {

    private String text;
    private boolean asAdmin;
    private ArrayList<Integer> mediaIds;
    private GiphyMedia giphy;
    private ArrayList<MentionedUser> mentionedUsers;

    public CommentRequest() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAsAdmin(boolean asAdmin) {
        this.asAdmin = asAdmin;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this request.
     */
    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    public void setGiphy(GiphyMedia giphy) {
        this.giphy = giphy;
    }

    public void setMentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    public void setComment(String comment) {
        this.text = comment;
    }

    public void setPostAsAdmin(boolean postAsAdmin) {
        this.asAdmin = postAsAdmin;
    }

    public void setGiphyMedia(GiphyMedia giphyMedia) {
        this.giphy = giphyMedia;
    }

    /**
     * Unlike setMentionedUsers, this copies the list into a new ArrayList, so the caller may
     * change its own list afterwards; mentions must not be null.
     */
    public void setMentions(List<MentionedUser> mentions) {
        this.mentionedUsers = new ArrayList<>(mentions);
    }

    /**
     * Lists and the GIF go through readValue to match writeValue, so fields that were null come
     * back null.
     */
    protected CommentRequest(Parcel in) {
        text = in.readString();
        asAdmin = in.readByte() != 0;
        mediaIds = (ArrayList<Integer>) in.readValue(CommentRequest.class.getClassLoader());
        giphy = (GiphyMedia) in.readValue(CommentRequest.class.getClassLoader());
        mentionedUsers = (ArrayList<MentionedUser>) in.readValue(CommentRequest.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeByte((byte) (asAdmin ? 1 : 0));
        dest.writeValue(mediaIds);
        dest.writeValue(giphy);
        dest.writeValue(mentionedUsers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentRequest> CREATOR = new Creator<CommentRequest>() {
        @Override
        public CommentRequest createFromParcel(Parcel in) {
            return new CommentRequest(in);
        }

        @Override
        public CommentRequest[] newArray(int size) {
            return new CommentRequest[size];
        }
    };
}
