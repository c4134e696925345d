package com.cybenex.socialfeed.models;

/** A post or comment translated into the user's language. */
public class Translation {

    private String text;
    private String language;

    public String getText() {
        return text;
    }

    public String getLanguage() {
        return language;
    }
}
