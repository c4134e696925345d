/*
 * Groups the channels under one menu entry, identified by menuId and shown with a title. The list
 * is stored and returned as the same reference, with no copying.
 */
package com.cybenex.base.model;

import java.util.ArrayList;

/** The channels of a social feed menu entry. */
public class SocialChannelDataModel {
    private int menuId;
    private String title;
    /**
     * Stays null until set; an empty menu and a missing list are therefore not the same value.
     */
    private ArrayList<SocialChannelModel> channels;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SocialChannelModel> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<SocialChannelModel> channels) {
        this.channels = channels;
    }
}
