/*
 * Request body for the milestone search: search text, an optional tab filter, a page offset and
 * three numeric selections for filter, year and visibility.
 */
package com.cybenex.dashboard.newmodels;

/** Body of the milestone search: text, tab filter (milestone type), page offset and the chosen filter, year and visibility. */
public class MilestoneRequestModel {
    private String search;
    /**
     * tabFilter is the only boxed field and may be null; offset and the three ids are primitives
     * that read 0 until set.
     */
    private Integer tabFilter;
    /**
     * offset counts from 0, its default, so a request built without setting it asks for the first
     * page.
     */
    private int offset;
    private int filterId;
    private int yearId;
    private int visibilityId;

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public Integer getTabFilter() {
        return tabFilter;
    }

    public void setTabFilter(Integer tabFilter) {
        this.tabFilter = tabFilter;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public int getYearId() {
        return yearId;
    }

    public void setYearId(int yearId) {
        this.yearId = yearId;
    }

    public int getVisibilityId() {
        return visibilityId;
    }

    public void setVisibilityId(int visibilityId) {
        this.visibilityId = visibilityId;
    }
}
