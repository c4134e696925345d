/*
 * Collects the fields of a create or edit post request through setters only, and PostFeedViewModel
 * hands the whole object to createSocialFeedPost or editSocialFeedPost.
 */
package com.cybenex.socialfeed.newmodels;

import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.socialfeed.models.GiphyMedia;
import java.util.ArrayList;

/** Body of createSocialFeedPost / editSocialFeedPost. */
public class PostFeedRequestModel {

    private String text;
    private String rawText;
    private String languageCode;
    /**
     * If left unset, channelId stays 0 and the boolean flags stay false; unset object fields stay
     * null.
     */
    private int channelId;
    /**
     * Holds ids only, unlike the MediaData list that a post carries back.
     */
    private ArrayList<Integer> mediaIds;
    private GiphyMedia giphy;
    private ArrayList<MentionedUser> mentionedUsers;
    private String scheduleDate;
    private boolean scheduleEdited;
    private boolean rescheduled;
    /**
     * A plain String, the same type that SocialFeedDataModel reads back from the urlPreview key.
     */
    private String urlPreview;

    public void setText(String text) {
        this.text = text;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    public void setGiphy(GiphyMedia giphy) {
        this.giphy = giphy;
    }

    public void setMentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public void setScheduleEdited(boolean scheduleEdited) {
        this.scheduleEdited = scheduleEdited;
    }

    public void setRescheduled(boolean rescheduled) {
        this.rescheduled = rescheduled;
    }

    public void setUrlPreview(String urlPreview) {
        this.urlPreview = urlPreview;
    }
}
