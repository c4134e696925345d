/*
 * Builds a DragToDismissLayout directly, counts dismiss callbacks in an int array, and moves the
 * image container to a given Y before sending ACTION_UP to the root view.
 */
package com.cybenex.dragtodismiss;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cybenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drag to dismiss: releasing the media far from the centre dismisses, near the centre it snaps back. */
@RunWith(RobolectricTestRunner.class)
public class DragToDismissLayoutTest {

    @Test
    public void releasingFarFromTheCentreDismissesAndNearItDoesNot() {
        DragToDismissLayout layout = new DragToDismissLayout(Robolectric.buildActivity(Activity.class).setup().get());
        // A one-element array lets the listener lambda change the count.
        int[] dismissed = {0};
        layout.setDragListener(() -> dismissed[0]++);
        View background = layout.findViewById(R.id.root);
        View container = layout.findViewById(R.id.imageContainer);

        // Released exactly at centerY, the container is not dismissed.
        container.setY((float) layout.centerY);
        background.dispatchTouchEvent(up());
        assertEquals(0, dismissed[0]);

        // Moved down by maxDistance from centerY, the same release must fire the listener exactly
        // once.
        container.setY((float) (layout.centerY + layout.maxDistance));
        background.dispatchTouchEvent(up());
        assertEquals(1, dismissed[0]);
    }

    /**
     * Both releases use the same point (10, 10) and no meta state, so the different outcomes come
     * only from where the container was moved.
     */
    private static MotionEvent up() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0);
    }
}
