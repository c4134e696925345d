package com.cybenex.dashboard.newmodels;

/** Where the organisation chart page is. */
public class OrgChartModel {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
