/*
 * One campaign action: a string type plus five payload fields, one for each kind of action (scan,
 * web link, video, menu and referral), each with a getter and setter.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

import com.cybenex.app.model.AppReferral;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.socialfeed.models.FeedVideoItem;

/** One action of a campaign: scan, web link, video, app menu or app referral. */
public class NotificationCampaignAction {
    /**
     * actionType is a free string; nothing in this class ties its value to which of the five
     * payload fields is filled, so callers must read the type and then check the matching field
     * for null.
     */
    private String actionType;
    private ARScan arScan;
    private Weblink weblink;
    /**
     * The video, menu and referral payloads reuse model types from other parts of the app rather
     * than types of their own.
     */
    private FeedVideoItem video;
    private AppMenu menu;
    private AppReferral referral;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public ARScan getArScan() {
        return arScan;
    }

    public void setArScan(ARScan arScan) {
        this.arScan = arScan;
    }

    public Weblink getWeblink() {
        return weblink;
    }

    public void setWeblink(Weblink weblink) {
        this.weblink = weblink;
    }

    public FeedVideoItem getVideo() {
        return video;
    }

    public void setVideo(FeedVideoItem video) {
        this.video = video;
    }

    public AppMenu getMenu() {
        return menu;
    }

    public void setMenu(AppMenu menu) {
        this.menu = menu;
    }

    public AppReferral getReferral() {
        return referral;
    }

    public void setReferral(AppReferral referral) {
        this.referral = referral;
    }
}
