/*
 * Request body for the display, display group and display setting list endpoints.
 * SettingListFragment.page fills only search, offset and limit, and sets search only when it is
 * non-empty; fields left unset stay null or 0.
 */
package com.cybenex.display.model;

import java.util.ArrayList;

/** Filter for the display, display group and display setting lists. */
public class DisplayList {
    private String search;
    /**
     * Filled by SettingListFragment.page with a page index, not an item count: item offset 20 with
     * limit 10 is stored as 2.
     */
    private int offset;
    private int limit;
    private ArrayList<Integer> locationIds;
    private ArrayList<Integer> groupIds;
    private ArrayList<Integer> settingIds;

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public ArrayList<Integer> getLocationIds() {
        return locationIds;
    }

    public void setLocationIds(ArrayList<Integer> locationIds) {
        this.locationIds = locationIds;
    }

    public ArrayList<Integer> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(ArrayList<Integer> groupIds) {
        this.groupIds = groupIds;
    }

    public ArrayList<Integer> getSettingIds() {
        return settingIds;
    }

    public void setSettingIds(ArrayList<Integer> settingIds) {
        this.settingIds = settingIds;
    }
}
