package com.cybenex.dashboard.newmodels.menumodels;

/** Where a web-link menu entry points and whether it opens outside the app. */
public class MenuDeepLink {
    private String url;
    private boolean openExternal;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isOpenExternal() {
        return openExternal;
    }

    public void setOpenExternal(boolean openExternal) {
        this.openExternal = openExternal;
    }
}
