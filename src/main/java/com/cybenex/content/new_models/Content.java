/*
 * Holds every field a post may carry, so one class serves news, events with RSVP and guests,
 * products, recognitions with rewards, and wishes, with getters and setters for the parts the UI
 * updates in place. On top of the raw fields it derives view state: View.VISIBLE or View.GONE
 * flags for titles, media, likes and comments, a relative posted date, a recording URL by index,
 * and a bold tagged-users sentence cached in the transient tagText. The Parcel constructor and
 * writeToParcel move every field except tagText in one fixed order, and the nested value classes
 * parcel themselves the same way, so the whole tree passes between Android components.
 */
package com.cybenex.content.new_models;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.View;
import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.rewards.new_models.Reward;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** A post of any kind (news, event, product, recognition, wish) as the content screens show it. */
public class Content implements Parcelable {

    private int id;
    private String uuid;
    private int contentType;
    private int templateType;
    private int visibility;
    private String title;
    private String description;
    private String body;
    private String caption;
    private String source;
    /**
     * Also written by setTrackingSource, just as originTermId is written by setTrackingId; both
     * names update the same stored values.
     */
    private String origin;
    private String originTermId;
    private int approvalStatus;
    private int publishStatus;
    private int status;
    private String actionCode;
    /**
     * Boxed so an unset value stays null rather than false; readValue and writeValue carry that
     * null through a Parcel, and hideMaybe below works the same way.
     */
    private Boolean approvalRequired;
    private UserData author;
    private UserData reviewer;
    private boolean anonymous;
    private ArrayList<UserData> users;
    /**
     * Returned by both getTaggedUsers and getTags.
     */
    private ArrayList<UserData> taggedUsers;
    private String createdAt;
    private String recognizedDate;
    private String startDate;
    private String endDate;
    private String venue;
    private double price;
    private boolean rsvpEnabled;
    private int rsvpStatus;
    private boolean rsvpSubmitted;
    private boolean guestAllowed;
    private int guestLimit;
    private int guestCount;
    private int attendeeCount;
    private boolean attendeeCountVisible;
    private Boolean hideMaybe;
    private int likeCount;
    private int reactionCount;
    private int userReaction;
    private boolean liked;
    private boolean bookmarked;
    private boolean flagged;
    private boolean acknowledgeRequired;
    private boolean acknowledged;
    private boolean wished;
    private boolean wishedByMe;
    private boolean hasMyComment;
    private ArrayList<UserData> likedUsers;
    private ArrayList<Comment> comments;
    private int commentCount;
    /**
     * image, thumbnail, imageUrl, video, videoLink and mediaList together decide which media views
     * show; see the visibility methods below.
     */
    private Media image;
    private Media video;
    private Media thumbnail;
    private String imageUrl;
    private String videoLink;
    private ArrayList<MediaData> mediaList;
    private ArrayList<Attachment> attachments;
    private boolean attachmentDownloadable;
    private LiveStream liveStream;
    private Recordings recordings;
    private Link readMoreLink;
    private Reward reward;
    private RewardInfo rewardInfo;
    /**
     * When null, the like and comment views are shown; when present, its flags decide.
     */
    private Settings settings;
    private Permissions permissions;
    private Milestone milestone;
    private int milestoneNumber;
    private boolean externalShareEnabled;
    private String shareUrl;
    /**
     * Shared by setLikeInProgress and setLoading, so either setter changes what isLikeInProgress
     * returns; it is also parceled, so a set flag comes back set from a Parcel.
     */
    private boolean likeInProgress;
    /**
     * Transient and never parceled; it holds the result of buildTagText until refresh or
     * notifyChange clears it.
     */
    private transient SpannableStringBuilder tagText;

    public Content() {
    }

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getContentType() {
        return contentType;
    }

    public int getTemplateType() {
        return templateType;
    }

    public int getVisibility() {
        return visibility;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBody() {
        return body;
    }

    public String getCaption() {
        return caption;
    }

    public String getSource() {
        return source;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOriginTermId() {
        return originTermId;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public int getPublishStatus() {
        return publishStatus;
    }

    public int getStatus() {
        return status;
    }

    public String getActionCode() {
        return actionCode;
    }

    public void setApprovalRequired(Boolean approvalRequired) {
        this.approvalRequired = approvalRequired;
    }

    public UserData getAuthor() {
        return author;
    }

    public UserData getReviewer() {
        return reviewer;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public ArrayList<UserData> getUsers() {
        return users;
    }

    public ArrayList<UserData> getTaggedUsers() {
        return taggedUsers;
    }

    public String getRecognizedDate() {
        return recognizedDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getVenue() {
        return venue;
    }

    public double getPrice() {
        return price;
    }

    public boolean isRsvpEnabled() {
        return rsvpEnabled;
    }

    public int getRsvpStatus() {
        return rsvpStatus;
    }

    public void setRsvpStatus(int rsvpStatus) {
        this.rsvpStatus = rsvpStatus;
    }

    public void setRsvpSubmitted(boolean rsvpSubmitted) {
        this.rsvpSubmitted = rsvpSubmitted;
    }

    public boolean isGuestAllowed() {
        return guestAllowed;
    }

    public int getGuestLimit() {
        return guestLimit;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public int getAttendeeCount() {
        return attendeeCount;
    }

    public void setAttendeeCount(int attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    public boolean isAttendeeCountVisible() {
        return attendeeCountVisible;
    }

    public Boolean getHideMaybe() {
        return hideMaybe;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getReactionCount() {
        return reactionCount;
    }

    public void setReactionCount(int reactionCount) {
        this.reactionCount = reactionCount;
    }

    public int getUserReaction() {
        return userReaction;
    }

    public void setUserReaction(int userReaction) {
        this.userReaction = userReaction;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isAcknowledgeRequired() {
        return acknowledgeRequired;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean isWished() {
        return wished;
    }

    public void setWished(boolean wished) {
        this.wished = wished;
    }

    public boolean isWishedByMe() {
        return wishedByMe;
    }

    public void setWishedByMe(boolean wishedByMe) {
        this.wishedByMe = wishedByMe;
    }

    public ArrayList<UserData> getLikedUsers() {
        return likedUsers;
    }

    public void setLikedUsers(ArrayList<UserData> likedUsers) {
        this.likedUsers = likedUsers;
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

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public Media getImage() {
        return image;
    }

    public Media getVideo() {
        return video;
    }

    public Media getThumbnail() {
        return thumbnail;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public ArrayList<MediaData> getMediaList() {
        return mediaList;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public boolean isAttachmentDownloadable() {
        return attachmentDownloadable;
    }

    public LiveStream getLiveStream() {
        return liveStream;
    }

    public Recordings getRecordings() {
        return recordings;
    }

    public Link getReadMoreLink() {
        return readMoreLink;
    }

    public Reward getReward() {
        return reward;
    }

    public RewardInfo getRewardInfo() {
        return rewardInfo;
    }

    public Settings getSettings() {
        return settings;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public Milestone getMilestone() {
        return milestone;
    }

    public int getMilestoneNumber() {
        return milestoneNumber;
    }

    public boolean isExternalShareEnabled() {
        return externalShareEnabled;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isLikeInProgress() {
        return likeInProgress;
    }

    public void setLikeInProgress(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public boolean hasMyComment() {
        return hasMyComment;
    }

    /**
     * Overwrites origin, so getOrigin returns this value afterwards.
     */
    public void setTrackingSource(String trackingSource) {
        this.origin = trackingSource;
    }

    /**
     * Overwrites originTermId, so getOriginTermId returns this value afterwards.
     */
    public void setTrackingId(String trackingId) {
        this.originTermId = trackingId;
    }

    /**
     * Writes likeInProgress, the same field as setLikeInProgress.
     */
    public void setLoading(boolean loading) {
        this.likeInProgress = loading;
    }

    /**
     * True whenever a LiveStream object is present, whatever its playback URL or hosts hold.
     */
    public boolean isLiveStream() {
        return liveStream != null;
    }

    public ArrayList<UserData> getTags() {
        return taggedUsers;
    }

    /**
     * Returns null when there are no recordings, no URL list, or index at or past its end; with
     * two URLs, index 1 gives the second and index 2 gives null.
     */
    public String getRecordingUrl(int index) {
        if (recordings == null || recordings.getUrls() == null || index >= recordings.getUrls().size()) {
            return null;
        }
        return recordings.getUrls().get(index);
    }

    /**
     * Gives an empty string for a null or empty createdAt instead of parsing it.
     */
    public String getPostedDate() {
        if (TextUtils.isEmpty(createdAt)) {
            return "";
        }
        // Instant.parse needs an ISO-8601 instant such as one ending in Z; any other form throws
        // DateTimeParseException to the caller.
        long time = Instant.parse(createdAt).toEpochMilli();
        // Measures against the current clock with minute resolution, so a post made five minutes
        // earlier gives a phrase like five minutes ago and the text changes as time passes.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Each visibility method returns View.VISIBLE or View.GONE from visibleIf, so a layout can
     * bind the result directly; title, caption and description are hidden when null or empty.
     */
    public int getTitleVisibility() {
        return visibleIf(!TextUtils.isEmpty(title));
    }

    public int getCaptionVisibility() {
        return visibleIf(!TextUtils.isEmpty(caption));
    }

    /**
     * Only startDate is tested; an event with an end date but no start date hides the date view.
     */
    public int getDateVisibility() {
        return visibleIf(!TextUtils.isEmpty(startDate));
    }

    public int getDescriptionVisibility() {
        return visibleIf(!TextUtils.isEmpty(description));
    }

    /**
     * Visible when either the plain imageUrl or the url of the image object is non-empty; an image
     * object with an empty url alone does not count.
     */
    public int getImageVisibility() {
        return visibleIf(!TextUtils.isEmpty(imageUrl) || (image != null && !TextUtils.isEmpty(image.getUrl())));
    }

    /**
     * Counts only the video object, while getPlayIconVisibility below also shows the play icon for
     * a bare videoLink.
     */
    public int getVideoVisibility() {
        return visibleIf(video != null);
    }

    public int getPlayIconVisibility() {
        return visibleIf(video != null || !TextUtils.isEmpty(videoLink));
    }

    /**
     * Shows the small image only when there is no image object at all and the thumbnail has a url,
     * so a post with both an image and a thumbnail uses the large image.
     */
    public int getSmallImageVisibility() {
        return visibleIf(image == null && thumbnail != null && !TextUtils.isEmpty(thumbnail.getUrl()));
    }

    /**
     * Visible when the image check above passes, a video object exists, or mediaList holds at
     * least one item; an empty list counts as no media.
     */
    public int getMediaVisibility() {
        return visibleIf(getImageVisibility() == View.VISIBLE || video != null || (mediaList != null && !mediaList.isEmpty()));
    }

    /**
     * A null settings object shows likes; getCommentVisibility applies the same rule with the
     * comment flag.
     */
    public int getLikeVisibility() {
        return visibleIf(settings == null || settings.isLikeEnabled());
    }

    public int getCommentVisibility() {
        return visibleIf(settings == null || settings.isCommentEnabled());
    }

    /**
     * Maps true to View.VISIBLE and false to View.GONE, so hidden views take no layout space.
     */
    private static int visibleIf(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * Builds the sentence from tags and count, which are passed in rather than read from
     * taggedUsers, and stores it in tagText; tags must hold at least min(count, 2) entries or get
     * throws IndexOutOfBoundsException.
     */
    public void buildTagText(Activity activity, List<UserData> tags, int count) {
        SpannableStringBuilder builder = new SpannableStringBuilder(activity.getString(R.string.m1_tagged_with));
        // At most two names are written out and the rest are folded into a count; a count of 0 or
        // less leaves only the leading string.
        int shown = Math.min(count, 2);
        for (int i = 0; i < shown; i++) {
            // The first name follows a space; the second follows the and string only when count is
            // exactly 2, otherwise a comma. With count 3 this gives the leading string, name A, a
            // comma, name B, then the and string and a plural for 1 more.
            builder.append(i == 0 ? " " : count == 2 ? " " + activity.getString(R.string.m1_tagged_and) + " " : ", ");
            // Marks where the name starts so that only the name, not the separator before it, is
            // made bold.
            int start = builder.length();
            builder.append(tags.get(i).getFirstName()).append(' ').append(tags.get(i).getLastName());
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the next separator, from
            // taking on the bold style.
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Adds the remainder as a plural resource, with count - shown both choosing the plural
        // form and filling its number; with count 5 the remainder is 3.
        if (count > shown) {
            builder.append(' ').append(activity.getString(R.string.m1_tagged_and)).append(' ')
                    .append(activity.getResources().getQuantityString(R.plurals.m1_tagged_others, count - shown, count - shown));
        }
        tagText = builder;
    }

    /**
     * Returns null until buildTagText has run, and again after refresh or notifyChange.
     */
    public SpannableStringBuilder getTagText() {
        return tagText;
    }

    /**
     * Clears only tagText; every parceled field is left as it is.
     */
    public void refresh() {
        tagText = null;
    }

    /**
     * Does nothing beyond refresh, so any caller after a change must call buildTagText again to
     * get a tag sentence.
     */
    public void notifyChange() {
        refresh();
    }

    /**
     * Reads every field in exactly the order writeToParcel writes it; one field added or moved on
     * one side only shifts all later reads. Booleans come back from single bytes, nonzero meaning
     * true, and nullable objects and lists use readValue with this class's loader so app and
     * nested classes resolve.
     */
    protected Content(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        contentType = in.readInt();
        templateType = in.readInt();
        visibility = in.readInt();
        title = in.readString();
        description = in.readString();
        body = in.readString();
        caption = in.readString();
        source = in.readString();
        origin = in.readString();
        originTermId = in.readString();
        approvalStatus = in.readInt();
        publishStatus = in.readInt();
        status = in.readInt();
        actionCode = in.readString();
        // readValue rather than readByte, so a null approvalRequired, and later hideMaybe,
        // survives instead of turning into false.
        approvalRequired = (Boolean) in.readValue(Content.class.getClassLoader());
        author = (UserData) in.readValue(Content.class.getClassLoader());
        reviewer = (UserData) in.readValue(Content.class.getClassLoader());
        anonymous = in.readByte() != 0;
        // readValue gives lists back as ArrayList, so these unchecked casts hold as long as
        // writeToParcel wrote a list or null in the same slot.
        users = (ArrayList<UserData>) in.readValue(Content.class.getClassLoader());
        taggedUsers = (ArrayList<UserData>) in.readValue(Content.class.getClassLoader());
        createdAt = in.readString();
        recognizedDate = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        venue = in.readString();
        // price is a primitive double, so an absent price arrives as 0.0 rather than null.
        price = in.readDouble();
        rsvpEnabled = in.readByte() != 0;
        rsvpStatus = in.readInt();
        rsvpSubmitted = in.readByte() != 0;
        guestAllowed = in.readByte() != 0;
        guestLimit = in.readInt();
        guestCount = in.readInt();
        attendeeCount = in.readInt();
        attendeeCountVisible = in.readByte() != 0;
        hideMaybe = (Boolean) in.readValue(Content.class.getClassLoader());
        likeCount = in.readInt();
        reactionCount = in.readInt();
        userReaction = in.readInt();
        liked = in.readByte() != 0;
        bookmarked = in.readByte() != 0;
        flagged = in.readByte() != 0;
        acknowledgeRequired = in.readByte() != 0;
        acknowledged = in.readByte() != 0;
        wished = in.readByte() != 0;
        wishedByMe = in.readByte() != 0;
        hasMyComment = in.readByte() != 0;
        likedUsers = (ArrayList<UserData>) in.readValue(Content.class.getClassLoader());
        comments = (ArrayList<Comment>) in.readValue(Content.class.getClassLoader());
        commentCount = in.readInt();
        image = (Media) in.readValue(Content.class.getClassLoader());
        video = (Media) in.readValue(Content.class.getClassLoader());
        thumbnail = (Media) in.readValue(Content.class.getClassLoader());
        imageUrl = in.readString();
        videoLink = in.readString();
        mediaList = (ArrayList<MediaData>) in.readValue(Content.class.getClassLoader());
        attachments = (ArrayList<Attachment>) in.readValue(Content.class.getClassLoader());
        attachmentDownloadable = in.readByte() != 0;
        liveStream = (LiveStream) in.readValue(Content.class.getClassLoader());
        recordings = (Recordings) in.readValue(Content.class.getClassLoader());
        readMoreLink = (Link) in.readValue(Content.class.getClassLoader());
        reward = (Reward) in.readValue(Content.class.getClassLoader());
        rewardInfo = (RewardInfo) in.readValue(Content.class.getClassLoader());
        settings = (Settings) in.readValue(Content.class.getClassLoader());
        permissions = (Permissions) in.readValue(Content.class.getClassLoader());
        milestone = (Milestone) in.readValue(Content.class.getClassLoader());
        milestoneNumber = in.readInt();
        externalShareEnabled = in.readByte() != 0;
        shareUrl = in.readString();
        // likeInProgress is the last value on both sides; a new field belongs after it here and
        // after its write in writeToParcel.
        likeInProgress = in.readByte() != 0;
    }

    /**
     * tagText is left out, so the receiving side must call buildTagText again; nested objects go
     * through writeValue, which writes each Parcelable with its class name and null as its own
     * tag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeInt(contentType);
        dest.writeInt(templateType);
        dest.writeInt(visibility);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(body);
        dest.writeString(caption);
        dest.writeString(source);
        dest.writeString(origin);
        dest.writeString(originTermId);
        dest.writeInt(approvalStatus);
        dest.writeInt(publishStatus);
        dest.writeInt(status);
        dest.writeString(actionCode);
        dest.writeValue(approvalRequired);
        dest.writeValue(author);
        dest.writeValue(reviewer);
        dest.writeByte((byte) (anonymous ? 1 : 0));
        dest.writeValue(users);
        dest.writeValue(taggedUsers);
        dest.writeString(createdAt);
        dest.writeString(recognizedDate);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(venue);
        dest.writeDouble(price);
        dest.writeByte((byte) (rsvpEnabled ? 1 : 0));
        dest.writeInt(rsvpStatus);
        dest.writeByte((byte) (rsvpSubmitted ? 1 : 0));
        dest.writeByte((byte) (guestAllowed ? 1 : 0));
        dest.writeInt(guestLimit);
        dest.writeInt(guestCount);
        dest.writeInt(attendeeCount);
        dest.writeByte((byte) (attendeeCountVisible ? 1 : 0));
        dest.writeValue(hideMaybe);
        dest.writeInt(likeCount);
        dest.writeInt(reactionCount);
        dest.writeInt(userReaction);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeByte((byte) (bookmarked ? 1 : 0));
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeByte((byte) (acknowledgeRequired ? 1 : 0));
        dest.writeByte((byte) (acknowledged ? 1 : 0));
        dest.writeByte((byte) (wished ? 1 : 0));
        dest.writeByte((byte) (wishedByMe ? 1 : 0));
        dest.writeByte((byte) (hasMyComment ? 1 : 0));
        dest.writeValue(likedUsers);
        dest.writeValue(comments);
        dest.writeInt(commentCount);
        dest.writeValue(image);
        dest.writeValue(video);
        dest.writeValue(thumbnail);
        dest.writeString(imageUrl);
        dest.writeString(videoLink);
        dest.writeValue(mediaList);
        dest.writeValue(attachments);
        dest.writeByte((byte) (attachmentDownloadable ? 1 : 0));
        dest.writeValue(liveStream);
        dest.writeValue(recordings);
        dest.writeValue(readMoreLink);
        dest.writeValue(reward);
        dest.writeValue(rewardInfo);
        dest.writeValue(settings);
        dest.writeValue(permissions);
        dest.writeValue(milestone);
        dest.writeInt(milestoneNumber);
        dest.writeByte((byte) (externalShareEnabled ? 1 : 0));
        dest.writeString(shareUrl);
        dest.writeByte((byte) (likeInProgress ? 1 : 0));
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild posts, and arrays
     * of them, from a Parcel.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /** An image, video or thumbnail of a post. */
    public static class Media implements Parcelable {

        private String url;
        private String thumbnailUrl;
        private String videoUrl;
        /**
         * Boxed so a missing ratio stays null rather than reading as 0.0.
         */
        private Double aspectRatio;

        public Media() {
        }

        public String getUrl() {
            return url;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public Double getAspectRatio() {
            return aspectRatio;
        }

        /**
         * Reads in the order writeToParcel writes; aspectRatio goes through readValue so its null
         * survives.
         */
        protected Media(Parcel in) {
            url = in.readString();
            thumbnailUrl = in.readString();
            videoUrl = in.readString();
            aspectRatio = (Double) in.readValue(Media.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(thumbnailUrl);
            dest.writeString(videoUrl);
            dest.writeValue(aspectRatio);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media createFromParcel(Parcel in) {
                return new Media(in);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };
    }

    /** The live stream of an event and who hosts it. */
    public static class LiveStream implements Parcelable {

        /**
         * Each host is parceled through writeValue on this list, so Host must stay Parcelable.
         */
        private ArrayList<Host> hosts;
        private String playbackUrl;
        private boolean recordingAvailable;

        public LiveStream() {
        }

        public ArrayList<Host> getHosts() {
            return hosts;
        }

        public String getPlaybackUrl() {
            return playbackUrl;
        }

        public boolean isRecordingAvailable() {
            return recordingAvailable;
        }

        /**
         * Same field order as writeToParcel below: hosts, then the playback URL, then the
         * recording flag as one byte.
         */
        protected LiveStream(Parcel in) {
            hosts = (ArrayList<Host>) in.readValue(LiveStream.class.getClassLoader());
            playbackUrl = in.readString();
            recordingAvailable = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(hosts);
            dest.writeString(playbackUrl);
            dest.writeByte((byte) (recordingAvailable ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LiveStream> CREATOR = new Creator<LiveStream>() {
            @Override
            public LiveStream createFromParcel(Parcel in) {
                return new LiveStream(in);
            }

            @Override
            public LiveStream[] newArray(int size) {
                return new LiveStream[size];
            }
        };
    }

    /** One host of a live stream. */
    public static class Host implements Parcelable {

        /**
         * A user may be null; writeValue and readValue keep that null through a Parcel.
         */
        private UserData user;
        private String channelArn;
        private String streamKey;

        public Host() {
        }

        public UserData getUser() {
            return user;
        }

        public String getChannelArn() {
            return channelArn;
        }

        public String getStreamKey() {
            return streamKey;
        }

        /**
         * Reads user, channelArn, then streamKey, matching the write order exactly.
         */
        protected Host(Parcel in) {
            user = (UserData) in.readValue(Host.class.getClassLoader());
            channelArn = in.readString();
            streamKey = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(user);
            dest.writeString(channelArn);
            dest.writeString(streamKey);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Host> CREATOR = new Creator<Host>() {
            @Override
            public Host createFromParcel(Parcel in) {
                return new Host(in);
            }

            @Override
            public Host[] newArray(int size) {
                return new Host[size];
            }
        };
    }

    /** The recordings of a streamed event. */
    public static class Recordings implements Parcelable {

        /**
         * getRecordingUrl on the outer class indexes into this list and returns null when it is
         * null or too short.
         */
        private ArrayList<String> urls;

        public Recordings() {
        }

        public ArrayList<String> getUrls() {
            return urls;
        }

        /**
         * readValue gives back an ArrayList or null, matching whatever writeValue wrote.
         */
        protected Recordings(Parcel in) {
            urls = (ArrayList<String>) in.readValue(Recordings.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(urls);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Recordings> CREATOR = new Creator<Recordings>() {
            @Override
            public Recordings createFromParcel(Parcel in) {
                return new Recordings(in);
            }

            @Override
            public Recordings[] newArray(int size) {
                return new Recordings[size];
            }
        };
    }

    /** The read-more link of a post; type 1 shows it under the description. */
    public static class Link implements Parcelable {

        /**
         * Stored as a plain string; nothing in this class checks its format.
         */
        private String url;
        private int type;

        public Link() {
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        /**
         * Reads url, then type, in the same order writeToParcel writes them.
         */
        protected Link(Parcel in) {
            url = in.readString();
            type = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Link> CREATOR = new Creator<Link>() {
            @Override
            public Link createFromParcel(Parcel in) {
                return new Link(in);
            }

            @Override
            public Link[] newArray(int size) {
                return new Link[size];
            }
        };
    }

    /** The reward granted with a recognition. */
    public static class RewardInfo implements Parcelable {

        /**
         * Fields hold the reward as received; none of them is checked or changed in this class.
         */
        private int id;
        private String name;
        private String rewardType;
        private boolean tangoReward;
        private boolean redeemed;

        public RewardInfo() {
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRewardType() {
            return rewardType;
        }

        public boolean isTangoReward() {
            return tangoReward;
        }

        public boolean isRedeemed() {
            return redeemed;
        }

        /**
         * Reads id, name and type, then the two flags as single bytes, nonzero meaning true,
         * matching the write order.
         */
        protected RewardInfo(Parcel in) {
            id = in.readInt();
            name = in.readString();
            rewardType = in.readString();
            tangoReward = in.readByte() != 0;
            redeemed = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(rewardType);
            dest.writeByte((byte) (tangoReward ? 1 : 0));
            dest.writeByte((byte) (redeemed ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<RewardInfo> CREATOR = new Creator<RewardInfo>() {
            @Override
            public RewardInfo createFromParcel(Parcel in) {
                return new RewardInfo(in);
            }

            @Override
            public RewardInfo[] newArray(int size) {
                return new RewardInfo[size];
            }
        };
    }

    /** What readers may do with a post. */
    public static class Settings implements Parcelable {

        /**
         * Default to false when built with the no-arg constructor, so a Settings object with no
         * flags set hides likes and comments, unlike a null Settings.
         */
        private boolean flagEnabled;
        private boolean likeEnabled;
        private boolean commentEnabled;

        public Settings() {
        }

        public boolean isFlagEnabled() {
            return flagEnabled;
        }

        public boolean isLikeEnabled() {
            return likeEnabled;
        }

        public boolean isCommentEnabled() {
            return commentEnabled;
        }

        /**
         * Reads the three flags as bytes in the order flag, like, comment, exactly as
         * writeToParcel writes them.
         */
        protected Settings(Parcel in) {
            flagEnabled = in.readByte() != 0;
            likeEnabled = in.readByte() != 0;
            commentEnabled = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (flagEnabled ? 1 : 0));
            dest.writeByte((byte) (likeEnabled ? 1 : 0));
            dest.writeByte((byte) (commentEnabled ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Settings> CREATOR = new Creator<Settings>() {
            @Override
            public Settings createFromParcel(Parcel in) {
                return new Settings(in);
            }

            @Override
            public Settings[] newArray(int size) {
                return new Settings[size];
            }
        };
    }

    /** The current user's rights on a post. */
    public static class Permissions implements Parcelable {

        /**
         * The getters use the field names without an is prefix, such as canComment.
         */
        private boolean canComment;
        private boolean canLike;
        private boolean canViewComment;

        public Permissions() {
        }

        public boolean canComment() {
            return canComment;
        }

        public boolean canLike() {
            return canLike;
        }

        public boolean canViewComment() {
            return canViewComment;
        }

        /**
         * Reads comment, like and view-comment rights as single bytes, in the same order
         * writeToParcel writes them.
         */
        protected Permissions(Parcel in) {
            canComment = in.readByte() != 0;
            canLike = in.readByte() != 0;
            canViewComment = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (canComment ? 1 : 0));
            dest.writeByte((byte) (canLike ? 1 : 0));
            dest.writeByte((byte) (canViewComment ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Permissions> CREATOR = new Creator<Permissions>() {
            @Override
            public Permissions createFromParcel(Parcel in) {
                return new Permissions(in);
            }

            @Override
            public Permissions[] newArray(int size) {
                return new Permissions[size];
            }
        };
    }

    /** The milestone (birthday, anniversary) a wish post belongs to. */
    public static class Milestone implements Parcelable {

        /**
         * The only field, so the parcel carries one string that may be null.
         */
        private String imageUrl;

        public Milestone() {
        }

        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * Matches writeToParcel, which writes the single imageUrl string.
         */
        protected Milestone(Parcel in) {
            imageUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imageUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Milestone> CREATOR = new Creator<Milestone>() {
            @Override
            public Milestone createFromParcel(Parcel in) {
                return new Milestone(in);
            }

            @Override
            public Milestone[] newArray(int size) {
                return new Milestone[size];
            }
        };
    }
}
