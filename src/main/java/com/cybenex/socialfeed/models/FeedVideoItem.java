package com.cybenex.socialfeed.models;

/** A video of the social feed opened in the player. */
public class FeedVideoItem {

    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
