/*
 * Web link action with its address, title and a flag for opening outside the app.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

/** A campaign action that opens a web page. */
public class Weblink {
    private String url;
    private String title;
    /**
     * A primitive flag, so a link reads as opening inside the app until set.
     */
    private boolean external;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }
}
