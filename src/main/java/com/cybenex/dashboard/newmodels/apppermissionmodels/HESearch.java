/*
 * Holds six SearchOption entries, three for search sections and three for toolbar actions, each
 * with a getter and setter.
 */
package com.cybenex.dashboard.newmodels.apppermissionmodels;

/** Which search sections and toolbar actions the hub shows. */
public class HESearch {
    /**
     * Each entry is an object rather than a flag, so an absent entry is null and callers must
     * check for that before reading its enabled state or order.
     */
    private SearchOption social;
    private SearchOption people;
    private SearchOption documents;
    /**
     * These three govern toolbar actions rather than search result sections, though they share the
     * same type.
     */
    private SearchOption showSearch;
    private SearchOption showNotification;
    private SearchOption showAiBot;

    public SearchOption getSocial() {
        return social;
    }

    public void setSocial(SearchOption social) {
        this.social = social;
    }

    public SearchOption getPeople() {
        return people;
    }

    public void setPeople(SearchOption people) {
        this.people = people;
    }

    public SearchOption getDocuments() {
        return documents;
    }

    public void setDocuments(SearchOption documents) {
        this.documents = documents;
    }

    public SearchOption getShowSearch() {
        return showSearch;
    }

    public void setShowSearch(SearchOption showSearch) {
        this.showSearch = showSearch;
    }

    public SearchOption getShowNotification() {
        return showNotification;
    }

    public void setShowNotification(SearchOption showNotification) {
        this.showNotification = showNotification;
    }

    public SearchOption getShowAiBot() {
        return showAiBot;
    }

    public void setShowAiBot(SearchOption showAiBot) {
        this.showAiBot = showAiBot;
    }
}
