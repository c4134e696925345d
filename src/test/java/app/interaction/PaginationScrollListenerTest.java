/*
 * Checks PaginationScrollListener on a real RecyclerView of 20 rows, each 100 px tall, in a 1000
 * px viewport, so exactly ten rows fit at a time. The listener built in setUp counts loadNextPage
 * calls, answers hasMorePages from a field, and leaves the other callbacks empty. scrollTo moves
 * the layout manager and lays the list out again, so the listener sees the new visible positions.
 * Scroll events are passed to the listener by hand, so each test controls the drag state and the
 * order of events.
 */
package app.interaction;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The paging rule every list rests on: one page per drag, and only at the end of the list while more pages exist. */
@RunWith(RobolectricTestRunner.class)
public class PaginationScrollListenerTest {

    private RecyclerView list;
    private LinearLayoutManager layoutManager;
    /**
     * Counts loadNextPage calls; it is the value every assertion checks.
     */
    private int pagesRequested;
    /**
     * Read on every hasMorePages call, so a test can change it before scrolling.
     */
    private boolean morePages = true;
    private PaginationScrollListener listener;

    @Before
    public void setUp() {
        list = new RecyclerView(RuntimeEnvironment.getApplication());
        layoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication());
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        // Laid out once before the listener exists, so rows 0 to 9 are already visible.
        layOut();
        listener = new PaginationScrollListener(layoutManager) {
            @Override
            public boolean hasMorePages() {
                return morePages;
            }

            @Override
            public void loadNextPage() {
                pagesRequested++;
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onSettling() {
            }

            @Override
            public void onAtTop() {
            }

            @Override
            public void onNotAtTop() {
            }
        };
    }

    private void layOut() {
        // 100 wide by 1000 tall: 1000 / 100 = 10 rows on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 1000);
    }

    private void scrollTo(int position) {
        // Position 10 at offset 0 shows rows 10 to 19, putting the last row on screen.
        layoutManager.scrollToPositionWithOffset(position, 0);
        layOut();
    }

    @Test
    public void loadsOnePagePerDragAtTheEndOnly() {
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
        // Only rows 0 to 9 of 20 are visible, so the end is not reached.
        listener.onScrolled(list, 0, 10);
        assertEquals("not at the end yet", 0, pagesRequested);

        scrollTo(10);
        listener.onScrolled(list, 0, 10);
        // A second scroll in the same drag must not ask for another page.
        listener.onScrolled(list, 0, 10);
        assertEquals("one page for the drag that reached the end", 1, pagesRequested);

        // A new dragging state starts a new drag, so the next scroll at the end may load again.
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
        listener.onScrolled(list, 0, 10);
        assertEquals("a new drag asks again", 2, pagesRequested);
    }

    @Test
    public void asksNothingWhenThereAreNoMorePages() {
        // Set before scrolling, so even reaching the end must request nothing.
        morePages = false;
        scrollTo(10);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
        listener.onScrolled(list, 0, 10);
        assertEquals(0, pagesRequested);
    }
}
