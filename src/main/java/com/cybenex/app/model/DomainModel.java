/*
 * Plain holder for one hub's id, domain, title and base address, filled through setters and read
 * through getters. It has no logic, and until the fields are set they keep their defaults of 0 and
 * null.
 */
package com.cybenex.app.model;

/** The hub (tenant) found for an access key: its domain, title and API address. */
public class DomainModel {
    private int id;
    private String domain;
    private String title;
    private String baseUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
