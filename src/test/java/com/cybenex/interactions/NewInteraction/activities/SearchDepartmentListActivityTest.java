/*
 * Robolectric test for SearchDepartmentListActivity in single-pick mode against the server that
 * StandInServer.start() opens. The app finds that server through the app.server_url system
 * property, which each test sets and clears. The test checks the first page and the second page
 * loaded by scrolling, a typed search, and the result intent that a tap produces.
 */
package com.cybenex.interactions.NewInteraction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cybenex.base.model.Department;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;
import testing.Waits;

/** Picking one department: the list pages from the server, the typed search filters it, a tap returns the pick. */
@RunWith(RobolectricTestRunner.class)
public class SearchDepartmentListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Set before any screen is built, so the screen's requests go to this server.
        System.setProperty("app.server_url", server.url());
    }

    @After
    public void tearDown() {
        // Cleared before closing so no later test sees this server's address.
        System.clearProperty("app.server_url");
        server.close();
    }

    @Test
    public void searchesPagesAndReturnsTheTappedDepartment() throws InterruptedException {
        // 21 is the attribute id and 304 the request code; both are expected back unchanged in the
        // result.
        Intent intent = PickLists.launchIntent((host, launcher) -> SearchDepartmentListActivity.startWithAttributeId(
                host, SearchDepartmentListActivity.SearchMode.PICK_SINGLE, 21, "Your team", 304, launcher));
        SearchDepartmentListActivity screen = Robolectric.buildActivity(SearchDepartmentListActivity.class, intent).setup().get();
        // The first page shows 10 departments.
        assertTrue(Waits.until(() -> PickLists.names(screen).size() == 10));
        // Scrolling to the last of the 10 rows loads the next page, bringing the list to 12.
        PickLists.list(screen).scrollToPosition(9);
        assertTrue(Waits.until(() -> PickLists.names(screen).size() == 12));

        // Passing false sets the query text without submitting it, so only the screen's
        // typed-search path runs.
        screen.searchView.setQuery("ing", false);
        Thread.sleep(800); // the screen checks the wall clock before it searches
        // The sleep moves the wall clock and this call moves the main looper's clock by the same
        // 800 ms, so both delays have passed before the search.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        // The search for "ing" leaves exactly these two names, in this order.
        assertTrue(Waits.until(() -> PickLists.names(screen).equals(Arrays.asList("Marketing", "Engineering"))));
        PickLists.tap(screen, "Engineering");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        ArrayList<Department> picked = result.getParcelableArrayListExtra("extra_department_list");
        // Tapping Engineering finishes at once with a one-item list whose department id is 5.
        assertEquals(5, picked.get(0).getId());
        assertEquals(1, picked.size());
        assertEquals(304, result.getIntExtra("activity_result_request_code", 0));
        assertEquals(21, result.getIntExtra("extra_department_selected_item_attribute_id", -1));
    }
}
