package com.cybenex.dashboard.newmodels;

/** Body of the milestone search: text, tab filter and page offset. */
public class MilestoneRequestModel {
    private String search;
    private Integer tabFilter;
    private int offset;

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
}
