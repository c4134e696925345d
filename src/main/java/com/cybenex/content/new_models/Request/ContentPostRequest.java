/*
 * Builds one request body for creating a post or a recognition, then hands it to the JSON layer or
 * passes it between screens as a Parcelable. Callers fill it piece by piece through setters, and
 * some setters fill a whole group at once: setAdminFlags writes all six admin flags, setTargets
 * all five audience lists and setNotifications both notifications. Boxed Integer and Boolean
 * fields stay null until set, so a post that never calls the admin setters differs from one that
 * sets every flag to false. The parcel constructor and writeToParcel walk the fields in the same
 * order.
 */
package com.cybenex.content.new_models.Request;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.cybenex.content.new_models.ContentEmailPushNotification;
import com.cybenex.content.new_models.ContentPushNotification;

import java.util.ArrayList;

/** Body of postCreatePost / postCreateRecognition. */
public class ContentPostRequest implements Parcelable {

    private String title;
    private String description;
    /**
     * Gson writes this field under the key "private", a word Java reserves.
     */
    @SerializedName("private")
    private boolean isPrivate;
    private int contentType;
    /**
     * Integer rather than int, so "no image" can be null instead of 0; videoId works the same way.
     */
    private Integer imageId;
    private Integer videoId;
    private ArrayList<Integer> mediaIds;
    private ArrayList<Integer> recipientIds;
    // Ids of the categories the post is filed under (a story's picks).
    private ArrayList<Integer> categoryIds;
    private ArrayList<AttachmentRequest> attachments;
    /**
     * These are plain int and long, so a post that is not a recognition still sends 0 for the
     * template id and the points.
     */
    private int recognitionTemplateId;
    private long points;
    // The admin's post settings (SubmitContentByAdmin); left null when the post has none.
    private Boolean disableLike;
    private Boolean disableComments;
    private Boolean showInHomeFeed;
    private Boolean isFeatured;
    private Boolean shareExternal;
    private Boolean canDownloadAttachment;
    private String externalShareText;
    /**
     * Dates are kept as text and sent as given; this class neither parses them nor checks their
     * format.
     */
    private String expiryDate;
    private String featuredDate;
    private ArrayList<Integer> userSegmentIds;
    private ArrayList<Integer> userGroupIds;
    private ArrayList<Integer> userIds;
    private ArrayList<Integer> departmentIds;
    private ArrayList<Integer> locationIds;
    private ContentPushNotification pushNotification;
    private ContentEmailPushNotification emailNotification;

    public ContentPostRequest() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    public void setRecipientIds(ArrayList<Integer> recipientIds) {
        this.recipientIds = recipientIds;
    }

    public void setCategoryIds(ArrayList<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public void setAttachments(ArrayList<AttachmentRequest> attachments) {
        this.attachments = attachments;
    }

    public void setRecognitionTemplateId(int recognitionTemplateId) {
        this.recognitionTemplateId = recognitionTemplateId;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    /** The flags of the admin's post settings. */
    public void setAdminFlags(boolean disableLike, boolean disableComments, boolean showInHomeFeed, boolean isFeatured,
            boolean shareExternal, boolean canDownloadAttachment) {
        // The parameters are primitives, so one call makes all six flags non-null; there is no
        // setter for a single flag, and a caller that wants one flag on must still choose values
        // for the other five.
        this.disableLike = disableLike;
        this.disableComments = disableComments;
        this.showInHomeFeed = showInHomeFeed;
        this.isFeatured = isFeatured;
        this.shareExternal = shareExternal;
        this.canDownloadAttachment = canDownloadAttachment;
    }

    public void setExternalShareText(String externalShareText) {
        this.externalShareText = externalShareText;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setFeaturedDate(String featuredDate) {
        this.featuredDate = featuredDate;
    }

    /** Who the post is for: ids of segments, user groups, users, departments and locations (null = none). */
    public void setTargets(ArrayList<Integer> userSegmentIds, ArrayList<Integer> userGroupIds, ArrayList<Integer> userIds,
            ArrayList<Integer> departmentIds, ArrayList<Integer> locationIds) {
        // The lists are stored as given, so null and an empty list stay distinct: a default Gson
        // leaves the first out of the JSON and sends the second as [].
        this.userSegmentIds = userSegmentIds;
        this.userGroupIds = userGroupIds;
        this.userIds = userIds;
        this.departmentIds = departmentIds;
        this.locationIds = locationIds;
    }

    public void setNotifications(ContentPushNotification pushNotification, ContentEmailPushNotification emailNotification) {
        // Both notifications are replaced together, and passing null for one clears it.
        this.pushNotification = pushNotification;
        this.emailNotification = emailNotification;
    }

    /**
     * Field order here must match writeToParcel exactly, because a parcel holds bare values
     * without names: swapping the title and description reads would silently swap them, and a
     * misplaced readInt would misread every field after it.
     */
    protected ContentPostRequest(Parcel in) {
        title = in.readString();
        description = in.readString();
        isPrivate = in.readByte() != 0;
        contentType = in.readInt();
        // Nullable values use readValue so that a null survives; title, description and the other
        // strings use readString, which also keeps null.
        imageId = (Integer) in.readValue(ContentPostRequest.class.getClassLoader());
        videoId = (Integer) in.readValue(ContentPostRequest.class.getClassLoader());
        mediaIds = (ArrayList<Integer>) in.readValue(ContentPostRequest.class.getClassLoader());
        recipientIds = (ArrayList<Integer>) in.readValue(ContentPostRequest.class.getClassLoader());
        categoryIds = (ArrayList<Integer>) in.readValue(ContentPostRequest.class.getClassLoader());
        attachments = (ArrayList<AttachmentRequest>) in.readValue(ContentPostRequest.class.getClassLoader());
        recognitionTemplateId = in.readInt();
        points = in.readLong();
        // One class loader serves every readValue below; readValue needs it to rebuild nested
        // objects such as the AttachmentRequest items in attachments.
        ClassLoader loader = ContentPostRequest.class.getClassLoader();
        // A flag written as null comes back as null, so the parcel keeps the difference between
        // unset and false.
        disableLike = (Boolean) in.readValue(loader);
        disableComments = (Boolean) in.readValue(loader);
        showInHomeFeed = (Boolean) in.readValue(loader);
        isFeatured = (Boolean) in.readValue(loader);
        shareExternal = (Boolean) in.readValue(loader);
        canDownloadAttachment = (Boolean) in.readValue(loader);
        externalShareText = in.readString();
        expiryDate = in.readString();
        featuredDate = in.readString();
        userSegmentIds = (ArrayList<Integer>) in.readValue(loader);
        userGroupIds = (ArrayList<Integer>) in.readValue(loader);
        userIds = (ArrayList<Integer>) in.readValue(loader);
        departmentIds = (ArrayList<Integer>) in.readValue(loader);
        locationIds = (ArrayList<Integer>) in.readValue(loader);
        pushNotification = (ContentPushNotification) in.readValue(loader);
        emailNotification = (ContentEmailPushNotification) in.readValue(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        // isPrivate is a primitive, so it goes as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeInt(contentType);
        dest.writeValue(imageId);
        dest.writeValue(videoId);
        dest.writeValue(mediaIds);
        dest.writeValue(recipientIds);
        dest.writeValue(categoryIds);
        dest.writeValue(attachments);
        dest.writeInt(recognitionTemplateId);
        dest.writeLong(points);
        dest.writeValue(disableLike);
        dest.writeValue(disableComments);
        dest.writeValue(showInHomeFeed);
        dest.writeValue(isFeatured);
        dest.writeValue(shareExternal);
        dest.writeValue(canDownloadAttachment);
        dest.writeString(externalShareText);
        dest.writeString(expiryDate);
        dest.writeString(featuredDate);
        dest.writeValue(userSegmentIds);
        dest.writeValue(userGroupIds);
        dest.writeValue(userIds);
        dest.writeValue(departmentIds);
        dest.writeValue(locationIds);
        dest.writeValue(pushNotification);
        dest.writeValue(emailNotification);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContentPostRequest> CREATOR = new Creator<ContentPostRequest>() {
        @Override
        public ContentPostRequest createFromParcel(Parcel in) {
            return new ContentPostRequest(in);
        }

        @Override
        public ContentPostRequest[] newArray(int size) {
            return new ContentPostRequest[size];
        }
    };
}
