package com.cybenex.content.new_models;

/** A featured post, product or recognition shown in a carousel. */
public class HEFeaturedItem {

    private int id;
    private String title;
    private String imageUrl;
    private int contentType;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getContentType() {
        return contentType;
    }
}
