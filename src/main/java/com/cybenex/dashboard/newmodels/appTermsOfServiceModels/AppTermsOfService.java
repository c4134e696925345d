/*
 * Holds the terms of service text with its id and title, plus a flag saying whether the user has
 * accepted them.
 */
package com.cybenex.dashboard.newmodels.appTermsOfServiceModels;

/** The hub's terms of service and whether the user has accepted them. */
public class AppTermsOfService {
    private int id;
    private String title;
    private String content;
    /**
     * A primitive flag, so it reads false until set.
     */
    private boolean accepted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
