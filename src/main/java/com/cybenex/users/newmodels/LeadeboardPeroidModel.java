/*
 * Plain holder for one leaderboard period with getters and setters only; id is 0 and the strings
 * are null until set.
 */
package com.cybenex.users.newmodels;

/** The periods (cycles) of a leaderboard. */
public class LeadeboardPeroidModel {
    private int id;
    private String name;
    /**
     * Start and end stay as the strings received; nothing here parses or checks them.
     */
    private String startDate;
    private String endDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
