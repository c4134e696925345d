package com.cybenex.socialfeed.newmodels;

/** Title, description and image of a link found in a post. */
public class UrlPreview {

    private String url;
    private String title;
    private String description;
    private String image;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
