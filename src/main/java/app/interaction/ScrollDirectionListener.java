package app.interaction;

/** Told by PaginationScrollListener which way the list is being scrolled. */
public interface ScrollDirectionListener {

    void onScrollDown();

    void onScrollUp();
}
