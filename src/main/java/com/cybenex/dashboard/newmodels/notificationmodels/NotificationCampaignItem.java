/*
 * One campaign item, holding a string type, an id, a tracking code and five payload fields for a
 * post, content, survey, social channel or reward. Each field has a getter and setter; nothing
 * here enforces that only the payload matching the type is set.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

/** One item of a campaign: a post, content, survey, channel or reward. */
public class NotificationCampaignItem {
    /**
     * A free string; nothing in this class checks that it matches the filled payload field, so
     * readers should check that field for null.
     */
    private String type;
    /**
     * A primitive id that reads 0 until set.
     */
    private int itemId;
    /**
     * Carried as an opaque string alongside the payload; this class never reads or changes it.
     */
    private String trackingCode;
    /**
     * Each payload field below holds an object from another part of the app and is null unless
     * this item carries that kind of data.
     */
    private Content content;
    private SocialFeedDataModel socialFeed;
    private InteractionDetailsModel survey;
    private SocialChannelModel socialChannel;
    private CampaignReward reward;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public SocialFeedDataModel getSocialFeed() {
        return socialFeed;
    }

    public void setSocialFeed(SocialFeedDataModel socialFeed) {
        this.socialFeed = socialFeed;
    }

    public InteractionDetailsModel getSurvey() {
        return survey;
    }

    public void setSurvey(InteractionDetailsModel survey) {
        this.survey = survey;
    }

    public SocialChannelModel getSocialChannel() {
        return socialChannel;
    }

    public void setSocialChannel(SocialChannelModel socialChannel) {
        this.socialChannel = socialChannel;
    }

    public CampaignReward getReward() {
        return reward;
    }

    public void setReward(CampaignReward reward) {
        this.reward = reward;
    }
}
