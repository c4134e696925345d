package com.cybenex.content.adminOption;

/** Body of the display-group search: the text typed by the admin. */
public class SearchString {

    private String search;

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
