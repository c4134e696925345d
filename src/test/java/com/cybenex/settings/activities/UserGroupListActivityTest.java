/*
 * Exercises the user-group picker against a local test server. It builds the screen with one group
 * already picked and waits for the first page. A drag past the end loads the next page. A typed
 * search narrows the list to one group, which is picked from its row. Then the earlier pick is
 * removed through its chip, and Done returns only the remaining group together with the request
 * code it was given. The layout and drag helpers give the `RecyclerView` real bounds and touch
 * input, because Robolectric supplies neither on its own.
 */
package com.cybenex.settings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;
import testing.Waits;

/** Picking user groups: pages from the server, the typed search narrows them, taps and chips pick and unpick, Done returns the picks. */
@RunWith(RobolectricTestRunner.class)
public class UserGroupListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void pagesSearchesAndReturnsThePickedGroups() throws InterruptedException {
        // Analysts (id 2) comes in already selected. After loading, the row at index 1 is
        // selected, so the screen matches incoming picks to loaded groups.
        UserProfileAttribute analysts = new UserProfileAttribute();
        analysts.setId(2);
        analysts.setLabel("Analysts");
        analysts.setSelected(true);
        ArrayList<UserProfileAttribute> picked = new ArrayList<>();
        picked.add(analysts);
        // The request code 1 is handed back unchanged in the result extras, which the last
        // assertion checks.
        Intent intent = new Intent(Intent.ACTION_VIEW).putParcelableArrayListExtra("user_groups", picked)
                .putExtra("activity_result_request_code", 1);
        UserGroupListActivity screen = Robolectric.buildActivity(UserGroupListActivity.class, intent).setup().get();
        assertTrue(Waits.until(() -> screen.userGroups.size() == 10));
        assertTrue(screen.userGroups.get(1).isSelected());

        // A 400-pixel height keeps the first page taller than the list, so the list can scroll and
        // the drag reaches the end that triggers paging.
        RecyclerView list = layOut(screen.recyclerView, 400);
        list.scrollToPosition(9);
        drag(list);
        // Going from 10 to 12 means the second page added 2 groups to the same list.
        assertTrue(Waits.until(() -> screen.userGroups.size() == 12));

        screen.searchView.setQuery("dr", false);
        Thread.sleep(800); // the screen checks the wall clock before it searches
        // Idling the main looper runs the delayed search that the real-time sleep made due.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        // The search replaces the list with the server's hits, here only Drivers.
        assertTrue(Waits.until(() -> screen.userGroups.size() == 1 && screen.userGroups.get(0).getLabel().equals("Drivers")));
        layOut(list, 400).findViewHolderForAdapterPosition(0).itemView.findViewById(com.cybenex.R.id.profileOption).performClick();
        RecyclerView chips = layOut(screen.selectedGroupsView, 100);
        // Two chips means the picks so far, Analysts and Drivers, are both kept even though the
        // list now shows only the search hit.
        assertEquals(2, chips.getAdapter().getItemCount());
        chips.findViewHolderForAdapterPosition(0).itemView.performClick(); // unpicks Analysts
        assertTrue(Waits.until(() -> screen.selectedGroups.size() == 1));

        screen.submitButton.performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        ArrayList<UserProfileAttribute> groups = result.getParcelableArrayListExtra("user_groups");
        assertEquals(1, groups.size());
        // Id 6 is Drivers. Analysts (id 2) was removed through its chip.
        assertEquals(6, groups.get(0).getId());
        assertEquals(1, result.getIntExtra("activity_result_request_code", 0));
    }

    /**
     * Sets the list's bounds to the given height so its rows are bound.
     */
    private static RecyclerView layOut(RecyclerView list, int height) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, height);
        return list;
    }

    /**
     * Moves the pointer upward from y=300 to y=100 in 10 ms steps, so the content scrolls toward
     * its end. The 200-pixel travel gets past the touch slop, so the `RecyclerView` treats it as a
     * drag.
     */
    private static void drag(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, 100, 0));
    }
}
