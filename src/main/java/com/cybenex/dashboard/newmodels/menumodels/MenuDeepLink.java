package com.cybenex.dashboard.newmodels.menumodels;

/** Where a menu entry points: a web link (and whether it opens outside the app) or the id of the item it opens. */
public class MenuDeepLink {
    private int id;
    private String url;
    private boolean openExternal;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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
