/*
 * Request body for a product search, with search text, paging, and numeric type, sort and poster
 * filters, each with a setter and a getter. Unset int fields stay 0 and unset text stays null, and
 * every field is sent as it stands.
 */
package com.cybenex.content.viewmodels;

/** Body of the product search of the global search screen. */
public class ProductSearchRequestModel {

    private String searchText;
    private int page;
    private int pageSize;
    private int type;
    private int sortFilter;
    private int postedBy;

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * page and pageSize together choose which slice of results comes back; the class does no range
     * check, so 0 or negative values pass through.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSortFilter(int sortFilter) {
        this.sortFilter = sortFilter;
    }

    public void setPostedBy(int postedBy) {
        this.postedBy = postedBy;
    }

    public String getSearchText() {
        return searchText;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getType() {
        return type;
    }

    public int getSortFilter() {
        return sortFilter;
    }

    public int getPostedBy() {
        return postedBy;
    }
}
