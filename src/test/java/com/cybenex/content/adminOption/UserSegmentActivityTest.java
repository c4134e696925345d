/*
 * Launches UserSegmentActivity with segment id 2 already picked and checks that the segment list
 * from the server marks it. Unticking it and pressing Done must hand back an empty list. The
 * try-with-resources closes the server, and the finally block clears app.server_url even when an
 * assertion fails, so the property does not reach other tests.
 */
package com.cybenex.content.adminOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import stubs.server.StandInServer;
import testing.Waits;

/** Picking a post's audience: segments from the server, the caller's pick pre-marked, Done hands back the choice. */
@RunWith(RobolectricTestRunner.class)
public class UserSegmentActivityTest {

    @Test
    public void preselectedSegmentIsMarkedAndUncheckingItClearsTheAudience() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            System.setProperty("app.server_url", server.url());
            ArrayList<UserSegment> picked = new ArrayList<>();
            // Only the id is set, so the screen must recognise the caller's pick by id alone.
            picked.add(new Gson().fromJson("{\"id\":2}", UserSegment.class));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSegmentActivity.class)
                    .putExtra("activity_result_request_code", 1)
                    .putParcelableArrayListExtra("user_segment", picked);
            UserSegmentActivity screen = Robolectric.buildActivity(UserSegmentActivity.class, intent).setup().get();
            // The list comes from the server, so the test waits for it before asserting.
            Waits.until(() -> !screen.segmentList.isEmpty());

            assertEquals(10, screen.segmentList.size());
            // The server's list holds 10 segments, and the second one is marked from the passed
            // pick.
            assertTrue(screen.segmentList.get(1).isSelected());
            assertEquals(View.VISIBLE, screen.doneButton.getVisibility());

            // Tapping the marked row unticks it, leaving nothing selected before Done.
            screen.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
            screen.doneButton.performClick();

            ShadowActivity result = shadowOf(screen);
            assertEquals(Activity.RESULT_OK, result.getResultCode());
            // An empty list comes back, not a missing extra, so the caller can clear its audience.
            assertEquals(0, result.getResultIntent().getParcelableArrayListExtra("user_segment").size());
        } finally {
            System.clearProperty("app.server_url");
        }
    }
}
