/*
 * Groups a campaign's actions and items as two lists, each with a getter and setter.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

import java.util.ArrayList;

/** A campaign or notification feed: its actions and its items. */
public class NotificationDetails {
    /**
     * Both lists are stored by reference and are null until set, so callers should check before
     * looping over them.
     */
    private ArrayList<NotificationCampaignAction> actions;
    private ArrayList<NotificationCampaignItem> items;

    public ArrayList<NotificationCampaignAction> getActions() {
        return actions;
    }

    public void setActions(ArrayList<NotificationCampaignAction> actions) {
        this.actions = actions;
    }

    public ArrayList<NotificationCampaignItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<NotificationCampaignItem> items) {
        this.items = items;
    }
}
