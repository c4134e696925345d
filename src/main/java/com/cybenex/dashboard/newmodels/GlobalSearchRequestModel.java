/*
 * Request body for the unified search, holding the search text, a page number, several optional
 * numeric filters and a list of category ids, each with a getter and setter.
 */
package com.cybenex.dashboard.newmodels;

import java.util.ArrayList;

/** Body of the unified search: text, page, tab, tab filter, type, channel and categories. */
public class GlobalSearchRequestModel {
    private String searchText;
    /**
     * page is a primitive int, so it reads 0 until set.
     */
    private int page;
    /**
     * The boxed Integer filters below, unlike page, can be null, which lets a caller leave a
     * filter unset instead of sending 0.
     */
    private Integer tabId;
    private Integer tabFilterId;
    private Integer type;
    private Integer socialChannelId;
    /**
     * The setter stores the caller's list itself rather than a copy, so later changes to that list
     * show up in this request.
     */
    private ArrayList<Integer> categories;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Integer getTabId() {
        return tabId;
    }

    public void setTabId(Integer tabId) {
        this.tabId = tabId;
    }

    public Integer getTabFilterId() {
        return tabFilterId;
    }

    public void setTabFilterId(Integer tabFilterId) {
        this.tabFilterId = tabFilterId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSocialChannelId() {
        return socialChannelId;
    }

    public void setSocialChannelId(Integer socialChannelId) {
        this.socialChannelId = socialChannelId;
    }

    public ArrayList<Integer> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Integer> categories) {
        this.categories = categories;
    }
}
