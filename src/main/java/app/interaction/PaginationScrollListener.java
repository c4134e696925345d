/*
 * Turns RecyclerView scroll callbacks into paging, position and direction events for an abstract
 * subclass. onScrollStateChanged records when a user drag starts and, when scrolling stops,
 * reports whether the first item is fully visible. onScrolled reports top state, records
 * last-visible positions and requests the next page when a drag has reached the end of the list,
 * then clears the drag flag so one drag triggers at most one load. When gridLayoutManager is set,
 * it is used instead of layoutManager.
 */
package app.interaction;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.util.Utilities;

import java.util.HashSet;
import java.util.Set;

/*
 * PaginationScrollListener - To load multiple page
 * */

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Accumulates every last-visible position seen by the linear branch; the set collapses
     * duplicates and nothing here ever clears it.
     */
    public Set<Integer> visiblePositions = new HashSet<>();
    /**
     * Armed only when a drag starts and cleared right after loadNextPage, so flings or
     * programmatic scrolls alone never request a page.
     */
    public boolean dragging;
    public LinearLayoutManager layoutManager;
    public GridLayoutManager gridLayoutManager;
    public ScrollDirectionListener scrollListener;

    public void setScrollListener(ScrollDirectionListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);


        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            dragging = true;
        }

        // onIdle always follows the top or not-top report; every other state, dragging included,
        // calls onSettling.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {

            if (gridLayoutManager != null) {
                if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    onAtTop();
                } else {
                    onNotAtTop();
                }
            } else if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                onAtTop();
            } else {
                onNotAtTop();
            }
            onIdle();
        } else {
            onSettling();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisibleItemPosition = 0;
        if (gridLayoutManager != null) {
            // The grid branch always reports not-at-top while scrolling; reaching the top is
            // detected only when scrolling goes idle.
            onNotAtTop();
            int firstVisibleItem = gridLayoutManager.getChildCount();

            int totalItemCount = gridLayoutManager.getItemCount();

            int visibleItemCount = gridLayoutManager.findFirstVisibleItemPosition();

            // The end test adds the child count to the first visible position; for example, 10
            // children with the first visible at 40 and 50 items gives 50 >= 50, so a page loads.
            if (hasMorePages() && dragging && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                loadNextPage();
                dragging = false;
            }
        } else {
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                onAtTop();
            } else {
                onNotAtTop();
            }
            int firstVisibleItem = layoutManager.getChildCount();

            int totalItemCount = layoutManager.getItemCount();

            int visibleItemCount = layoutManager.findFirstVisibleItemPosition();
            // Despite its name, this holds the last visible position, which is what gets recorded.
            firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            visiblePositions.add(firstVisibleItemPosition);

            if (hasMorePages() && dragging && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                loadNextPage();
                dragging = false;
            }
        }

        try {
            if (scrollListener != null) {
                // A dy of zero, such as a purely horizontal scroll, fires neither callback, and
                // exceptions from the listener are logged rather than passed back into
                // RecyclerView.
                if (dy > 0) {
                    scrollListener.onScrollDown();
                } else if (dy < 0) {
                    scrollListener.onScrollUp();
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    /**
     * Checked on every scroll event before a load can trigger; returning false stops paging.
     */
    public abstract boolean hasMorePages();

    public abstract void loadNextPage();

    public abstract void onIdle();

    public abstract void onSettling();

    public abstract void onAtTop();

    public abstract void onNotAtTop();


    /**
     * Returns the live set itself, so callers see later additions and their changes affect this
     * listener.
     */
    public Set<Integer> getVisiblePositions() {
        return visiblePositions;
    }


}
