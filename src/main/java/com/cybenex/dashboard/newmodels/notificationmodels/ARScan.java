package com.cybenex.dashboard.newmodels.notificationmodels;

/** A campaign action that opens the code scanner. */
public class ARScan {
    private int id;
    private String title;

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
}
