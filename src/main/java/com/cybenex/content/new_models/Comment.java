/*
 * Carries one comment on a post: author, text, time stamp, like and flag state, media, mentions,
 * nested replies and translation state, plus two transient styled texts built for display. Callers
 * fill the styled texts with prepareDisplay, or with buildText and buildTranslatedText, and clear
 * them with refresh. Neither styled text is written to a Parcel, so a comment read back from one
 * holds null for both until they are built again. Every other field passes through the Parcel
 * constructor and writeToParcel in one matching sequence.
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

/** A comment on a post, with its replies, media and translation state as the comment screens show it. */
public class Comment implements Parcelable {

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
    private ArrayList<CommentReplies> replies;
    /**
     * The reply total kept on its own, apart from the replies list, so replacing the list with
     * setReplies does not change it; getTotalReplies and setTotalReplies read and write this same
     * field.
     */
    private int replyCount;
    private int commentCount;
    private boolean wished;
    private String translatedText;
    private String translationLabel;
    private boolean translationPending;
    private boolean showTranslation;
    private boolean expanded;
    private int translationVisibility;
    /**
     * Transient, so writeToParcel skips it; it is rebuilt from the text and mentionedUsers through
     * buildText rather than stored.
     */
    private transient SpannableStringBuilder spannable;
    private transient SpannableStringBuilder translatedSpannable;

    public Comment() {
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * Changing the text does not rebuild spannable; call buildText or prepareDisplay afterwards,
     * or the old styled text stays in place.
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

    public ArrayList<CommentReplies> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<CommentReplies> replies) {
        this.replies = replies;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getCommentCount() {
        return commentCount;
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

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setTranslationVisibility(int translationVisibility) {
        this.translationVisibility = translationVisibility;
    }

    /**
     * Returns the same field as getText; getGiphyMedia and getMediaList below are likewise second
     * names for getGiphy and getMedia.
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
     * Styles the text argument, not the text field, and always passes true for mentions, unlike
     * buildTranslatedText, where the caller chooses.
     */
    public void buildText(Activity activity, String text) {
        spannable = DisplayText.build(text, mentionedUsers, true);
    }

    /**
     * Nothing here checks translatedText for null; prepareDisplay does that check before calling,
     * and direct callers should test getTranslatedText first.
     */
    public void buildTranslatedText(Activity activity, boolean withMentions) {
        translatedSpannable = DisplayText.build(translatedText, mentionedUsers, withMentions);
    }

    public int getCommentId() {
        return id;
    }

    public UserData getAuthor() {
        return user;
    }

    /**
     * Reads replyCount, the same field as getReplyCount, and setTotalReplies below writes it.
     */
    public int getTotalReplies() {
        return replyCount;
    }

    public void setTotalReplies(int totalReplies) {
        this.replyCount = totalReplies;
    }

    public int getTotalComments() {
        return commentCount;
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
     * Reports the expanded field that setExpanded sets; there is no separate getter under that
     * name.
     */
    public boolean isFullTextShown() {
        return expanded;
    }

    public int getTranslationVisibility() {
        return translationVisibility;
    }

    /**
     * Always rebuilds spannable from the text field. When translatedText is null the translated
     * styled text is left as it was, which is null after refresh or after reading from a Parcel.
     */
    public void prepareDisplay(Activity activity, boolean withMentions) {
        buildText(activity, text);
        if (translatedText != null) {
            buildTranslatedText(activity, withMentions);
        }
    }

    /**
     * Drops both cached styled texts; getSpannable and getTranslatedSpannable return null until a
     * build method runs again.
     */
    public void refresh() {
        spannable = null;
        translatedSpannable = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
     * side only shifts every later read. Each boolean travels as one byte, nonzero meaning true,
     * and nullable objects and lists go through readValue with this class's loader so that app
     * classes inside them can be resolved.
     */
    protected Comment(Parcel in) {
        id = in.readInt();
        text = in.readString();
        user = (UserData) in.readValue(Comment.class.getClassLoader());
        createdAt = in.readString();
        edited = in.readByte() != 0;
        liked = in.readByte() != 0;
        likeCount = in.readInt();
        flagged = in.readByte() != 0;
        postedAsAdmin = in.readByte() != 0;
        // readValue hands lists back as ArrayList, so this unchecked cast holds whenever
        // writeToParcel wrote a list or null in this slot.
        media = (ArrayList<MediaData>) in.readValue(Comment.class.getClassLoader());
        giphy = (GiphyMedia) in.readValue(Comment.class.getClassLoader());
        mentionedUsers = (ArrayList<MentionedUser>) in.readValue(Comment.class.getClassLoader());
        replies = (ArrayList<CommentReplies>) in.readValue(Comment.class.getClassLoader());
        replyCount = in.readInt();
        commentCount = in.readInt();
        wished = in.readByte() != 0;
        translatedText = in.readString();
        translationLabel = in.readString();
        translationPending = in.readByte() != 0;
        showTranslation = in.readByte() != 0;
        expanded = in.readByte() != 0;
        translationVisibility = in.readInt();
    }

    /**
     * writeValue tags each object with its type and writes null as its own tag, so a null user,
     * media, giphy, mention list or reply list comes back as null; elements of each list must be
     * of a type writeValue accepts.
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
        dest.writeValue(replies);
        dest.writeInt(replyCount);
        dest.writeInt(commentCount);
        dest.writeByte((byte) (wished ? 1 : 0));
        dest.writeString(translatedText);
        dest.writeString(translationLabel);
        dest.writeByte((byte) (translationPending ? 1 : 0));
        dest.writeByte((byte) (showTranslation ? 1 : 0));
        dest.writeByte((byte) (expanded ? 1 : 0));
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
     * Android looks up this public static field by the name CREATOR to rebuild comments, and
     * arrays of them, from a Parcel.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
