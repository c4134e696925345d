/*
 * Robolectric test for SearchLocationListActivity in multi-pick mode against the server that
 * StandInServer.start() opens, whose address is passed through the app.server_url system property.
 * The location passed to the starter begins checked. Taps on rows toggle their check, and the done
 * button returns the checked locations with the request code and attribute id.
 */
package com.cybenex.interactions.NewInteraction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.cybenex.R;
import com.cybenex.location.new_models.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;
import testing.Waits;

/** Picking several locations: the one passed in starts checked, taps toggle, Done returns the checked ones. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationListActivityTest {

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
    public void togglesLocationsAndReturnsTheCheckedOnes() {
        Location berlin = new Location();
        // Only the id and name are set; the screen is expected to match this location to a loaded
        // row and check it.
        berlin.setId(1);
        berlin.setName("Berlin");
        Intent intent = PickLists.launchIntent((host, launcher) -> SearchLocationListActivity.startWithLocation(
                host, SearchLocationListActivity.SearchMode.PICK, 8, berlin, "Where you work", 303, launcher));
        SearchLocationListActivity screen = Robolectric.buildActivity(SearchLocationListActivity.class, intent).setup().get();
        // The server's list has four locations.
        assertTrue(Waits.until(() -> PickLists.names(screen).size() == 4));
        // Row 0 is expected to be Berlin and to start checked.
        CheckBox first = PickLists.list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pick_check);
        assertTrue(first.isChecked());

        PickLists.tap(screen, "Chennai");
        // Bristol is tapped twice, so it ends unchecked; Chennai is tapped once and stays checked.
        PickLists.tap(screen, "Bristol");
        PickLists.tap(screen, "Bristol");
        screen.findViewById(R.id.pick_done).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        List<String> picked = new ArrayList<>();
        for (Location location : result.<Location>getParcelableArrayListExtra("extra_location_list")) {
            picked.add(location.getName());
        }
        // Only Berlin and Chennai remain, in this order.
        assertEquals(Arrays.asList("Berlin", "Chennai"), picked);
        assertEquals(303, result.getIntExtra("activity_result_request_code", 0));
        assertEquals(8, result.getIntExtra("extra_location_selected_item_attribute_id", -1));
    }
}
