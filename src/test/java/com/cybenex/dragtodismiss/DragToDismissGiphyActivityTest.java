/*
 * Starts the Giphy viewer through its static launch from a bare activity and builds it from the
 * captured intent. Each close path gets a fresh viewer from open.
 */
package com.cybenex.dragtodismiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The single-GIF viewer: opened for a Giphy id, closed by a tap anywhere or by back. */
@RunWith(RobolectricTestRunner.class)
public class DragToDismissGiphyActivityTest {

    private DragToDismissGiphyActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DragToDismissGiphyActivity.launch(caller, "xT9IgG50Fb7Mi0prBC");
        return Robolectric.buildActivity(DragToDismissGiphyActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aTapOrBackClosesTheViewer() {
        DragToDismissGiphyActivity tapped = open();
        // The id passed to launch must reach the viewer through the intent unchanged.
        assertEquals("xT9IgG50Fb7Mi0prBC", tapped.giphyId);
        tapped.mainLayout.performClick();
        assertTrue(tapped.isFinishing());

        DragToDismissGiphyActivity backed = open();
        // Back is sent through the activity's back-pressed dispatcher, and the viewer has to
        // finish just as it does after a tap.
        backed.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(backed.isFinishing());
    }
}
