/*
 * Tests the screen that lists how points are earned on one leaderboard, loaded from a local test
 * server by the id in the intent. `open` builds the screen, waits for its list to fill and lays it
 * out so rows can be read. `row` returns a row field's text, or null when that field is not
 * visible. Board 3 shows points in its rows and header. Board 4, a type-1 board, hides the points
 * column and its title.
 */
package com.cybenex.users.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import testing.Waits;

/** "How to earn points" for one leaderboard: its activities from the server, points hidden on a type-1 board. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardPointsActivityTest {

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

    private LeaderboardPointsActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderboardPointsActivity.class)
                .putExtra("leaderboardId", id).putExtra("leaderboardName", "Board");
        // The list fills asynchronously, so the screen is built first and its adapter polled.
        LeaderboardPointsActivity activity = Robolectric.buildActivity(LeaderboardPointsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.ptDetailRecyclerVw);
        // The wait's result is ignored. A board with no items leaves the adapter empty and the row
        // lookups then fail.
        Waits.until(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        // Robolectric does not lay out on its own. Without this, view holders are not bound and
        // `row` gets null.
        list.layout(0, 0, 1000, 2000);
        return activity;
    }

    private static String row(RecyclerView list, int position, int id) {
        TextView view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        // Both invisible and gone fields give null, so a hidden points value reads as missing
        // text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void listsTheBoardsActivitiesWithTheirPoints() {
        LeaderboardPointsActivity activity = open(3);
        RecyclerView list = activity.findViewById(R.id.ptDetailRecyclerVw);

        // Board 3 has 2 activities. The second earns 25 points.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Receive a recognition", row(list, 1, R.id.leaderboardActivityName));
        assertEquals("25", row(list, 1, R.id.leaderboardActivityPoints));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pointsTitle).getVisibility());
        assertEquals("Activity", ((TextView) activity.findViewById(R.id.actionTitle)).getText().toString());
        assertEquals("Points", ((TextView) activity.findViewById(R.id.pointsTitle)).getText().toString());
    }

    @Test
    public void typeOneBoardHidesThePoints() {
        LeaderboardPointsActivity activity = open(4);
        RecyclerView list = activity.findViewById(R.id.ptDetailRecyclerVw);

        assertEquals("Comment on a post", row(list, 0, R.id.leaderboardActivityName));
        // On board 4 the points field is hidden in each row, and the header's points title is gone
        // as well.
        assertEquals(null, row(list, 0, R.id.leaderboardActivityPoints));
        assertEquals(View.GONE, activity.findViewById(R.id.pointsTitle).getVisibility());
    }
}
