/*
 * Carries one reply under a comment: author, text, like and flag state, media, mentions, a
 * ReplyInfo object, a view-more flag and translation state, plus two transient styled texts. The
 * styled texts are filled only by buildText and buildTranslatedText and there is no method here to
 * clear them. Neither is written to a Parcel, so a reply read back from one holds null for both
 * until they are built again; every other field goes through the Parcel constructor and
 * writeToParcel in the same order.
 */
package com.cybenex.content.new_models;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import com.cybenex.base.model.UserData;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.socialfeed.models.GiphyMedia;
import java.util.ArrayList;

/** A reply to a comment, with its media and translation state. */
public class CommentReplies implements Parcelable {

    private int id;
    private String text;
    private UserData user;
    private String createdAt;
    private boolean edited;
    private boolean liked;
    private int likeCount;
    private boolean flagged;
    private boolean postedAsAdmin;
    private ArrayList<MediaData> media;
    private GiphyMedia giphy;
    private ArrayList<MentionedUser> mentionedUsers;
    private ReplyInfo replyInfo;
    private boolean wished;
    private String translatedText;
    private String translationLabel;
    private boolean translationPending;
    private boolean showTranslation;
    /**
     * Set and read only through setViewMore and isViewMore; because it is parceled, the flag
     * survives a trip through a Parcel.
     */
    private boolean viewMore;
    private int translationVisibility;
    /**
     * Transient, so writeToParcel leaves it out; rebuild it with buildText after reading a reply
     * from a Parcel.
     */
    private transient SpannableStringBuilder spannable;
    private transient SpannableStringBuilder translatedSpannable;

    public CommentReplies() {
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * Changing the text does not touch spannable; call buildText again or the old styled text
     * keeps showing.
     */
    public void setText(String text) {
        this.text = text;
    }

    public UserData getUser() {
        return user;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isEdited() {
        return edited;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isPostedAsAdmin() {
        return postedAsAdmin;
    }

    public ArrayList<MediaData> getMedia() {
        return media;
    }

    public GiphyMedia getGiphy() {
        return giphy;
    }

    public ArrayList<MentionedUser> getMentionedUsers() {
        return mentionedUsers;
    }

    public ReplyInfo getReplyInfo() {
        return replyInfo;
    }

    public boolean isWished() {
        return wished;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getTranslationLabel() {
        return translationLabel;
    }

    public boolean isViewMore() {
        return viewMore;
    }

    public void setViewMore(boolean viewMore) {
        this.viewMore = viewMore;
    }

    public int getTranslationVisibility() {
        return translationVisibility;
    }

    public void setTranslationVisibility(int translationVisibility) {
        this.translationVisibility = translationVisibility;
    }

    /**
     * Returns the same field as getText; getGiphyMedia and getMediaList below likewise repeat
     * getGiphy and getMedia.
     */
    public String getCommentText() {
        return text;
    }

    public GiphyMedia getGiphyMedia() {
        return giphy;
    }

    public ArrayList<MediaData> getMediaList() {
        return media;
    }

    public SpannableStringBuilder getSpannable() {
        return spannable;
    }

    public SpannableStringBuilder getTranslatedSpannable() {
        return translatedSpannable;
    }

    /**
     * Styles the text argument rather than the text field, and always passes true for mentions.
     */
    public void buildText(Activity activity, String text) {
        spannable = DisplayText.build(text, mentionedUsers, true);
    }

    /**
     * Builds from translatedText with no null check, so callers should confirm getTranslatedText
     * is non-null before calling.
     */
    public void buildTranslatedText(Activity activity, boolean withMentions) {
        translatedSpannable = DisplayText.build(translatedText, mentionedUsers, withMentions);
    }

    /**
     * Returns the same id as getId.
     */
    public int getReplyId() {
        return id;
    }

    public boolean isShowingTranslation() {
        return showTranslation;
    }

    public void setShowTranslation(boolean showTranslation) {
        this.showTranslation = showTranslation;
    }

    public boolean isTranslationPending() {
        return translationPending;
    }

    public void setTranslationPending(boolean translationPending) {
        this.translationPending = translationPending;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added or moved on one side only
     * shifts every later read. Booleans are single bytes, nonzero meaning true, and nullable
     * objects go through readValue with this class's loader so app classes inside them resolve.
     */
    protected CommentReplies(Parcel in) {
        id = in.readInt();
        text = in.readString();
        user = (UserData) in.readValue(CommentReplies.class.getClassLoader());
        createdAt = in.readString();
        edited = in.readByte() != 0;
        liked = in.readByte() != 0;
        likeCount = in.readInt();
        flagged = in.readByte() != 0;
        postedAsAdmin = in.readByte() != 0;
        media = (ArrayList<MediaData>) in.readValue(CommentReplies.class.getClassLoader());
        giphy = (GiphyMedia) in.readValue(CommentReplies.class.getClassLoader());
        mentionedUsers = (ArrayList<MentionedUser>) in.readValue(CommentReplies.class.getClassLoader());
        // replyInfo sits between mentionedUsers and wished on both sides; a new field must take
        // the same position in writeToParcel.
        replyInfo = (ReplyInfo) in.readValue(CommentReplies.class.getClassLoader());
        wished = in.readByte() != 0;
        translatedText = in.readString();
        translationLabel = in.readString();
        translationPending = in.readByte() != 0;
        showTranslation = in.readByte() != 0;
        viewMore = in.readByte() != 0;
        translationVisibility = in.readInt();
    }

    /**
     * writeValue records a type tag per object and a tag for null, so a null user, media, giphy,
     * mention list or replyInfo reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeValue(user);
        dest.writeString(createdAt);
        dest.writeByte((byte) (edited ? 1 : 0));
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeInt(likeCount);
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeByte((byte) (postedAsAdmin ? 1 : 0));
        dest.writeValue(media);
        dest.writeValue(giphy);
        dest.writeValue(mentionedUsers);
        dest.writeValue(replyInfo);
        dest.writeByte((byte) (wished ? 1 : 0));
        dest.writeString(translatedText);
        dest.writeString(translationLabel);
        dest.writeByte((byte) (translationPending ? 1 : 0));
        dest.writeByte((byte) (showTranslation ? 1 : 0));
        dest.writeByte((byte) (viewMore ? 1 : 0));
        dest.writeInt(translationVisibility);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds replies, and
     * arrays of them, from a Parcel.
     */
    public static final Creator<CommentReplies> CREATOR = new Creator<CommentReplies>() {
        @Override
        public CommentReplies createFromParcel(Parcel in) {
            return new CommentReplies(in);
        }

        @Override
        public CommentReplies[] newArray(int size) {
            return new CommentReplies[size];
        }
    };
}
