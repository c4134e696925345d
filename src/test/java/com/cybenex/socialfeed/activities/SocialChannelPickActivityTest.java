/*
 * Tests the channel picker that is opened with channel 3 as current and request code 102. `setUp`
 * builds it and waits for its first page of postable channels from a local test server. The result
 * code it sets is that request code, and the picked channel goes in `extra_social_channel`.
 * `names()` reads the picker's list and marks selected channels with '*'. `search()` types a query
 * and advances both real and looper time so the delayed search runs. Searching resets paging to
 * the first page, and a query with no hits leaves the list empty.
 */
package com.cybenex.socialfeed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cybenex.base.model.SocialChannelModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;
import testing.Waits;

/** Picking the channel to post in: postable channels paged from the server, searched, one picked and handed back. */
@RunWith(RobolectricTestRunner.class)
public class SocialChannelPickActivityTest {

    private StandInServer server;
    /**
     * Rebuilt for each test, so a test's picks and offsets never reach the next one.
     */
    private SocialChannelPickActivity picker;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        SocialChannelModel current = new SocialChannelModel();
        // The channel passed as current is marked selected once its page loads, at index 2
        // ("Safety").
        current.setId(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialChannelPickActivity.class);
        intent.putExtra("extra_social_channel", current);
        intent.putExtra("activity_result_request_code", 102);
        picker = Robolectric.buildActivity(SocialChannelPickActivity.class, intent).setup().get();
        // The wait's result is ignored. Tests then assert on the list directly.
        Waits.until(() -> !picker.channels.isEmpty());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (SocialChannelModel channel : picker.channels) {
            if (channel != null) {
                // Null entries are skipped, and '*' marks selected channels, so one assertion
                // covers names and selection together.
                names.add(channel.getName() + (channel.isSelected() ? "*" : ""));
            }
        }
        return names;
    }

    private void search(String text, List<String> expected) throws Exception {
        picker.onQueryTextChange(text);
        // Both a real-time sleep and a looper advance are needed for the delayed search to fire.
        // Without them the list never changes.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // Waits until the list matches, then asserts so a mismatch fails with both lists shown.
        Waits.until(() -> names().equals(expected));
        assertEquals(expected, names());
    }

    @Test
    public void firstPageMarksTheCurrentChannelAndSubmitHandsThePickBack() {
        // The query parameters may come in either order, so both forms are accepted.
        assertTrue(server.calls().contains("GET /app/social/channels?offset=0&canPost=true")
                || server.calls().contains("GET /app/social/channels?canPost=true&offset=0"));
        assertEquals(10, names().size());
        assertEquals("Safety*", names().get(2));

        // Selecting index 1 makes channel id 2 the pick, replacing the current channel.
        picker.onChannelSelected(picker.channels.get(1), 1);
        picker.submitButton.performClick();

        ShadowActivity result = shadowOf(picker);
        // The result code equals the request code given in the intent, 102, not a standard OK
        // code.
        assertEquals(102, result.getResultCode());
        SocialChannelModel picked = result.getResultIntent().getParcelableExtra("extra_social_channel");
        assertEquals(2, picked.getId());
    }

    @Test
    public void searchStartsAgainFromTheFirstPageAndNoHitsEmptiesTheList() throws Exception {
        // Offset is moved off zero first, so the later check shows that the search itself reset
        // it.
        picker.offset = 1;
        search("sa", List.of("Sales", "Safety*"));
        assertEquals(0, picker.offset);

        // Only non-null names are counted, so an empty expected list means no channel came back.
        search("zz", List.of());
    }
}
