package com.cybenex.dashboard.newmodels.apppermissionmodels;

/** The user's app options from the hub; cached on the device. */
public class AppPermissions {
    private HESearch search;

    public HESearch getSearch() {
        return search;
    }

    public void setSearch(HESearch search) {
        this.search = search;
    }
}
