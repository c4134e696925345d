/*
 * Checks that the full-screen photo screen requests the image at the address it was given, and
 * that its close button finishes it.
 */
package com.cybenex.users.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

/** The full-screen profile photo: the picture at the given address is fetched, the close button leaves. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileImageViewActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // No app.server_url is set here, because the image address is passed to the screen in
        // full.
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void showsThePhotoAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileImageViewActivity.class)
                .putExtra("extra_image_url", server.url() + "app/media/ada.png");
        UserProfileImageViewActivity activity = Robolectric.buildActivity(UserProfileImageViewActivity.class, intent).setup().get();

        // The fetch is confirmed by the call the server recorded, not by the image view.
        assertTrue(Waits.until(() -> server.calls().contains("GET /app/media/ada.png")));
        activity.findViewById(R.id.closeBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
