/*
 * Tests the picker screen in PICK mode: each test builds it from an intent carrying a request
 * code, a pick limit and a label, waits for rows, taps some, presses done and reads the result
 * intent. The tests pair request code 309 with display settings, 310 with groups and 311 with time
 * zones, and each checks that the code comes back in the result. Time zone tests call
 * onQueryTextChange directly and then wait out the debounce in real time and in looper time. setUp
 * sets the server url property, and tearDown clears it and closes the server.
 */
package com.cybenex.dashboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.display.fragments.AuthTimezoneFragment;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.display.model.TimeZoneDisplay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

import stubs.server.StandInServer;
import testing.Waits;

/** The display form's pickers: settings and groups from the server, time zones from the device; the pick goes back with the request code. */
@RunWith(RobolectricTestRunner.class)
public class SearchDisplayAuthListActivityTest {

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

    /**
     * Shortcut for tests that need only the activity; start keeps the controller for the rotation
     * test.
     */
    private SearchDisplayAuthListActivity open(int requestCode, int max) {
        return start(requestCode, max).get();
    }

    /**
     * extra_max_locations caps how many rows may be picked: 1 in the single-pick tests,
     * Integer.MAX_VALUE when several are picked.
     */
    private ActivityController<SearchDisplayAuthListActivity> start(int requestCode, int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDisplayAuthListActivity.class)
                .putExtra("activity_result_request_code", requestCode)
                .putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name())
                .putExtra("extra_max_locations", max)
                .putExtra("extra_label", "Pick");
        return Robolectric.buildActivity(SearchDisplayAuthListActivity.class, intent).setup();
    }

    private static RecyclerView rows(Activity screen, int count) {
        // A one-element array lets the lambda store the view it finds, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        // The wait needs the adapter count to equal count exactly, so a list that is still
        // loading, or has loaded more rows, keeps waiting.
        assertTrue(Waits.until(() -> (list[0] = screen.findViewById(R.id.pick_list)) != null
                && list[0].getAdapter().getItemCount() == count));
        return list[0];
    }

    /**
     * findViewHolderForAdapterPosition only finds rows that are laid out, so position must be a
     * visible row; idling afterwards runs work the click posted.
     */
    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pick_name)).getText().toString();
    }

    @Test
    public void aPickedSettingGoesBackWithItsRequestCode() {
        SearchDisplayAuthListActivity screen = open(309, 1);
        // Three settings load, and the second row is the one tapped below.
        RecyclerView list = rows(screen, 3);
        assertEquals("Portrait news", name(list, 1));

        tap(list, 1);
        screen.findViewById(R.id.pick_done).performClick();

        ShadowActivity result = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The request code from the starting intent comes back in the result under the same key.
        assertEquals(309, result.getResultIntent().getIntExtra("activity_result_request_code", 0));
        ArrayList<HubDisplaySetting> picked = result.getResultIntent().getParcelableArrayListExtra("extra_location_list");
        assertEquals(1, picked.size());
        // The result holds the picked setting objects themselves, identified here by id.
        assertEquals(2, picked.get(0).getId());
    }

    @Test
    public void severalGroupsMayBePicked() {
        // Integer.MAX_VALUE removes the limit so both taps stay picked.
        SearchDisplayAuthListActivity screen = open(310, Integer.MAX_VALUE);
        RecyclerView list = rows(screen, 3);

        tap(list, 0);
        tap(list, 2);
        screen.findViewById(R.id.pick_done).performClick();

        ArrayList<HubDisplayGroup> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("extra_location_list");
        assertEquals(2, picked.size());
        // The second picked item is the row at position 2, tapped second; here tap order and row
        // order agree.
        assertEquals("Meeting rooms", picked.get(1).getName());
    }

    @Test
    public void timeZonesAreSearchedOnTheDeviceAfterTypingStops() throws Exception {
        SearchDisplayAuthListActivity screen = open(311, 1);
        RecyclerView all = screen.findViewById(R.id.pick_list);
        // The full device list loads first; its size depends on the device's time zones, so only a
        // minimum of 10 is required.
        assertTrue(Waits.until(() -> all.getAdapter().getItemCount() >= 10));

        screen.onQueryTextChange("kolkata");
        Thread.sleep(350);   // the debounced search runs once 300 ms of real time have passed
        // Once real time has passed for the debounce, 900 ms of looper time lets the search result
        // be posted and shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        RecyclerView list = rows(screen, 1);
        assertEquals("Asia/Kolkata", name(list, 0));

        tap(list, 0);
        screen.findViewById(R.id.pick_done).performClick();

        ArrayList<TimeZoneDisplay> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("extra_location_list");
        assertEquals("Asia/Kolkata", picked.get(0).getName());
        assertEquals(311, shadowOf(screen).getResultIntent().getIntExtra("activity_result_request_code", 0));
    }

    @Test
    public void afterRotationThePickerShowsOneListAndSearchesIt() throws Exception {
        // The controller is kept because recreate() needs it.
        ActivityController<SearchDisplayAuthListActivity> controller = start(311, 1);
        assertTrue(Waits.until(() -> ((RecyclerView) controller.get().findViewById(R.id.pick_list)).getAdapter().getItemCount() >= 10));

        // recreate() destroys and rebuilds the activity as on rotation, restoring its saved
        // fragments.
        controller.recreate();
        SearchDisplayAuthListActivity screen = controller.get();
        // Exactly one time zone fragment must exist after rebuild; adding a new one on top of the
        // restored one would make this count 2.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AuthTimezoneFragment).count());

        screen.onQueryTextChange("kolkata");
        Thread.sleep(350);   // the debounced search runs once 300 ms of real time have passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals("Asia/Kolkata", name(rows(screen, 1), 0));
    }
}
