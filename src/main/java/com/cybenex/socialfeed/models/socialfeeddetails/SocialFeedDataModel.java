/*
 * Holds one social feed post as Gson reads it from JSON and as Android passes it between
 * components as a Parcelable, together with display state kept only on the client, such as
 * translation, expansion and in-progress flags. The view layer reads values derived from it: the
 * relative posting time, View visibility constants for the comment count, the comment control and
 * the translate link, and the post text as a SpannableStringBuilder built from description or
 * translatedText with mentionedUsers. The two spannables are cached in transient fields, so Gson
 * and Parcel both skip them, and they must be rebuilt after notifyChanged or after unparceling.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.cybenex.socialfeed.models.socialfeeddetails;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.DisplayText;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.socialfeed.models.GiphyMedia;
import com.google.gson.annotations.SerializedName;
import java.time.Instant;
import java.util.ArrayList;

/** A social feed post with its media, likes, comments and translation state. */
public class SocialFeedDataModel implements Parcelable {

    private int id;
    private int feedId;
    private String actionCode;
    private int likeStatus;
    private String label;
    private int status;
    private String description;
    private UserData user;
    private SocialChannelModel socialChannel;
    private ArrayList<MediaData> media;
    private GiphyMedia giphy;
    private ArrayList<UserData> taggedUsers;
    private ArrayList<MentionedUser> mentionedUsers;
    /**
     * Gson fills this from the JSON key urlPreview. The field is a String, and nothing in this
     * class parses it.
     */
    @SerializedName("urlPreview")
    private String urlPreviewJson;
    /**
     * ISO-8601 instant text that getPostedTime reads through Instant.parse.
     */
    private String createdAt;
    private String scheduledDate;
    private Content.Permissions permissions;
    private boolean liked;
    private int likeCount;
    private ArrayList<UserData> likedUsers;
    private boolean bookmarked;
    private boolean flagged;
    private ArrayList<Comment> comments;
    private int commentCount;
    private String shareUrl;
    private String origin;
    private String originTermId;
    /**
     * Callers set these three. translationFailed hides the translate link through
     * getTranslateVisibility, and translatedText is the source that buildTranslatedDescription
     * reads.
     */
    private String translatedText;
    private boolean showingTranslation;
    private boolean translationFailed;
    private boolean expanded;
    private boolean likeInProgress;
    private boolean deleteCancelled;
    /**
     * Cached display text. Being transient keeps it out of Gson, and it is not written to the
     * Parcel either, so a copy from CREATOR starts with both caches null.
     */
    private transient SpannableStringBuilder descriptionSpannable;
    private transient SpannableStringBuilder translatedSpannable;

    /**
     * Every field keeps its Java default (0, false or null) until Gson or a setter fills it.
     */
    public SocialFeedDataModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFeedId() {
        return feedId;
    }

    public String getActionCode() {
        return actionCode;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public String getLabel() {
        return label;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public UserData getUser() {
        return user;
    }

    public SocialChannelModel getSocialChannel() {
        return socialChannel;
    }

    public ArrayList<MediaData> getMedia() {
        return media;
    }

    public GiphyMedia getGiphy() {
        return giphy;
    }

    public ArrayList<UserData> getTaggedUsers() {
        return taggedUsers;
    }

    public ArrayList<MentionedUser> getMentionedUsers() {
        return mentionedUsers;
    }

    public String getUrlPreviewJson() {
        return urlPreviewJson;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public Content.Permissions getPermissions() {
        return permissions;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * The like setters are independent of each other, so a caller that toggles liked must adjust
     * likeCount and likedUsers itself.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public ArrayList<UserData> getLikedUsers() {
        return likedUsers;
    }

    public void setLikedUsers(ArrayList<UserData> likedUsers) {
        this.likedUsers = likedUsers;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * commentCount drives getCommentCountVisibility, and setComments does not update it.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOriginTermId() {
        return originTermId;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public boolean isShowingTranslation() {
        return showingTranslation;
    }

    public void setShowingTranslation(boolean showingTranslation) {
        this.showingTranslation = showingTranslation;
    }

    public void setTranslationFailed(boolean translationFailed) {
        this.translationFailed = translationFailed;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isLikeInProgress() {
        return likeInProgress;
    }

    public void setLikeInProgress(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public void setDeleteCancelled(boolean deleteCancelled) {
        this.deleteCancelled = deleteCancelled;
    }

    /**
     * Returns the same list object as getMedia.
     */
    public ArrayList<MediaData> getMediaList() {
        return media;
    }

    /**
     * Stores into origin, so getOrigin returns the value given here; setTrackingId likewise feeds
     * getOriginTermId.
     */
    public void setTrackingSource(String trackingSource) {
        this.origin = trackingSource;
    }

    public void setTrackingId(String trackingId) {
        this.originTermId = trackingId;
    }

    /**
     * A null or empty createdAt gives an empty string. Otherwise the instant becomes epoch millis
     * and is compared with the device clock at minute resolution, so a post created 90 seconds ago
     * reads, in English, as "1 minute ago". A createdAt that Instant.parse cannot read throws
     * DateTimeParseException to the caller.
     */
    public String getPostedTime() {
        if (TextUtils.isEmpty(createdAt)) {
            return "";
        }
        long time = Instant.parse(createdAt).toEpochMilli();
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public int getCommentCountVisibility() {
        // A count of zero or below hides the count with GONE.
        return commentCount > 0 ? View.VISIBLE : View.GONE;
    }

    public int getCommentVisibility() {
        // A post with no permissions object counts as commentable; only canComment() returning
        // false hides the control.
        return permissions == null || permissions.canComment() ? View.VISIBLE : View.GONE;
    }

    public int getTranslateVisibility() {
        // Hidden once a translation has been marked failed, or when there is no description to
        // translate. For example, description "" gives GONE even while translationFailed is false.
        return translationFailed || TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE;
    }

    /**
     * Replaces the cached description spannable using the caller's withMentions, where the lazy
     * build in getDescriptionSpannable always passes false.
     */
    public void buildDescription(Activity activity, boolean withMentions) {
        descriptionSpannable = DisplayText.build(description, mentionedUsers, withMentions);
    }

    /**
     * Until this runs, getTranslatedSpannable returns null. It reads translatedText, so it must be
     * called after setTranslatedText.
     */
    public void buildTranslatedDescription(Activity activity, boolean withMentions) {
        translatedSpannable = DisplayText.build(translatedText, mentionedUsers, withMentions);
    }

    public SpannableStringBuilder getDescriptionSpannable() {
        // Built lazily, with mentions turned off, when no buildDescription call has filled the
        // cache, for example right after notifyChanged or after unparceling.
        if (descriptionSpannable == null) {
            descriptionSpannable = DisplayText.build(description, mentionedUsers, false);
        }
        return descriptionSpannable;
    }

    public SpannableStringBuilder getTranslatedSpannable() {
        return translatedSpannable;
    }

    /**
     * Drops both caches after the text or mentions change. The description is rebuilt on the next
     * getDescriptionSpannable, while the translation stays null until buildTranslatedDescription
     * runs again.
     */
    public void notifyChanged() {
        descriptionSpannable = null;
        translatedSpannable = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field in one must change the other the same way, or every later value is read from the wrong
     * slot. readValue uses this class's loader to find the nested model classes.
     */
    protected SocialFeedDataModel(Parcel in) {
        id = in.readInt();
        feedId = in.readInt();
        actionCode = in.readString();
        likeStatus = in.readInt();
        label = in.readString();
        status = in.readInt();
        description = in.readString();
        user = (UserData) in.readValue(SocialFeedDataModel.class.getClassLoader());
        socialChannel = (SocialChannelModel) in.readValue(SocialFeedDataModel.class.getClassLoader());
        media = (ArrayList<MediaData>) in.readValue(SocialFeedDataModel.class.getClassLoader());
        giphy = (GiphyMedia) in.readValue(SocialFeedDataModel.class.getClassLoader());
        taggedUsers = (ArrayList<UserData>) in.readValue(SocialFeedDataModel.class.getClassLoader());
        mentionedUsers = (ArrayList<MentionedUser>) in.readValue(SocialFeedDataModel.class.getClassLoader());
        urlPreviewJson = in.readString();
        createdAt = in.readString();
        scheduledDate = in.readString();
        permissions = (Content.Permissions) in.readValue(SocialFeedDataModel.class.getClassLoader());
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        liked = in.readByte() != 0;
        likeCount = in.readInt();
        likedUsers = (ArrayList<UserData>) in.readValue(SocialFeedDataModel.class.getClassLoader());
        bookmarked = in.readByte() != 0;
        flagged = in.readByte() != 0;
        comments = (ArrayList<Comment>) in.readValue(SocialFeedDataModel.class.getClassLoader());
        commentCount = in.readInt();
        shareUrl = in.readString();
        origin = in.readString();
        originTermId = in.readString();
        translatedText = in.readString();
        showingTranslation = in.readByte() != 0;
        translationFailed = in.readByte() != 0;
        expanded = in.readByte() != 0;
        likeInProgress = in.readByte() != 0;
        deleteCancelled = in.readByte() != 0;
    }

    /**
     * Nested objects and lists go through writeValue, which records the value's type and also
     * accepts null, so a null media or comments list comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(feedId);
        dest.writeString(actionCode);
        dest.writeInt(likeStatus);
        dest.writeString(label);
        dest.writeInt(status);
        dest.writeString(description);
        dest.writeValue(user);
        dest.writeValue(socialChannel);
        dest.writeValue(media);
        dest.writeValue(giphy);
        dest.writeValue(taggedUsers);
        dest.writeValue(mentionedUsers);
        dest.writeString(urlPreviewJson);
        dest.writeString(createdAt);
        dest.writeString(scheduledDate);
        dest.writeValue(permissions);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeInt(likeCount);
        dest.writeValue(likedUsers);
        dest.writeByte((byte) (bookmarked ? 1 : 0));
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeValue(comments);
        dest.writeInt(commentCount);
        dest.writeString(shareUrl);
        dest.writeString(origin);
        dest.writeString(originTermId);
        dest.writeString(translatedText);
        dest.writeByte((byte) (showingTranslation ? 1 : 0));
        dest.writeByte((byte) (translationFailed ? 1 : 0));
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeByte((byte) (likeInProgress ? 1 : 0));
        dest.writeByte((byte) (deleteCancelled ? 1 : 0));
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild posts from a Parcel and to size arrays of them.
     */
    public static final Creator<SocialFeedDataModel> CREATOR = new Creator<SocialFeedDataModel>() {
        @Override
        public SocialFeedDataModel createFromParcel(Parcel in) {
            return new SocialFeedDataModel(in);
        }

        @Override
        public SocialFeedDataModel[] newArray(int size) {
            return new SocialFeedDataModel[size];
        }
    };
}
