/*
 * Plain holder of the update check's answer with no logic of its own; until set, forceUpdate is
 * false and version and url are null, and nothing here compares versions.
 */
package com.cybenex.users.newmodels;

/** The newest app version for the hub and whether updating is required. */
public class AppUpdateData {
    private String version;
    private boolean forceUpdate;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
