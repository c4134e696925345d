/*
 * Robolectric tests for VideoPlayerActivity. Each test calls the static launch helper from a plain
 * host activity, then builds the player from the intent the host recorded. One test checks that a
 * muted launch gives a zero volume and a media item with the URL, and that the back view finishes
 * the screen. The other checks that a null URL finishes the screen during setup.
 */
package com.cybenex.hemediapicker.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.media3.ui.PlayerView;

import com.cybenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picker's video player: plays the given URL, muted when asked, and the back arrow closes it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void aMutedVideoPlaysSilentlyAndBackCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerActivity.launch(caller, "http://127.0.0.1:9/clip.mp4", true);
        // launch only records the start on the host's shadow, so the screen has to be built from
        // that intent to see the same extras.
        VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        PlayerView playerView = screen.findViewById(R.id.ep_video_view);
        assertEquals(0f, playerView.getPlayer().getVolume(), 0f);
        assertEquals("http://127.0.0.1:9/clip.mp4",
                playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        screen.findViewById(R.id.ivBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAUrlTheScreenCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The same launch path with no URL; nothing is tapped, so finishing must come from the
        // screen's own startup.
        VideoPlayerActivity.launch(caller, null, false);
        VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        assertTrue(screen.isFinishing());
    }
}
