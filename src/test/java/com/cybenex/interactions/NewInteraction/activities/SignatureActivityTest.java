/*
 * Robolectric tests for SignatureActivity. The request code goes in through the launch intent, and
 * drawStroke feeds one touch stroke to the signature pad. The tests check that a drawn signature
 * is saved as a non-empty .jpg under the app's external Documents files directory and returned
 * with the request code. They also check that a blank or cleared pad is refused with a toast, and
 * that a failed save leaves the screen open.
 */
package com.cybenex.interactions.NewInteraction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cybenex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The signature job: a drawn signature is saved in app-private storage and its path handed back. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    private SignatureActivity screen;

    @Before
    public void setUp() {
        Intent intent = new Intent().putExtra("activity_result_request_code", 42);
        // visible() attaches the window, so the pad is laid out and can receive the touch events.
        screen = Robolectric.buildActivity(SignatureActivity.class, intent).setup().visible().get();
    }

    private void drawStroke() {
        // All event times are based on this moment, so the stroke's down time and event times
        // agree.
        long t = SystemClock.uptimeMillis();
        float[][] points = {{20, 20}, {60, 40}, {120, 90}, {160, 60}};
        for (int i = 0; i < points.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and the two between are
            // ACTION_MOVE, which makes one stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event comes 20 ms after the one before: 0, 20, 40 and 60 ms after the down
            // time.
            screen.signaturePad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0));
        }
    }

    @Test
    public void drawnSignatureIsSavedPrivatelyAndReturnedWithTheRequestCode() {
        drawStroke();
        screen.signButton.performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(42, result.getIntExtra("activity_result_request_code", 0));
        File saved = new File(result.getStringExtra("sign_url"));
        assertTrue(saved.length() > 0);
        assertTrue(saved.getName().endsWith(".jpg"));
        // The file must lie under the external Documents files directory that getExternalFilesDir
        // returns for this app.
        assertTrue(saved.getPath().startsWith(screen.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath()));
    }

    @Test
    public void blankOrClearedPadIsRefused() {
        screen.signButton.performClick();
        assertEquals(screen.getString(R.string.please_sign_first_msg), ShadowToast.getTextOfLatestToast());

        drawStroke();
        // Clearing after drawing must make the pad count as blank again.
        screen.clearButton.performClick();
        // Resetting toasts makes sure the next check sees a toast from the second press, not the
        // first.
        ShadowToast.reset();
        screen.signButton.performClick();

        assertEquals(screen.getString(R.string.please_sign_first_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSignatureThatCannotBeSavedIsNotReturned() throws Exception {
        // A file takes the signature folder's place, so writing the signature fails.
        assertTrue(new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "he_signature").createNewFile());
        // The he_signature file already exists when the stroke is drawn, so only the save step can
        // fail.
        drawStroke();
        screen.signButton.performClick();

        assertEquals(screen.getString(R.string.signature_store_error), ShadowToast.getTextOfLatestToast());
        // After the save error the screen stays open and sets no result through finishing.
        assertFalse(screen.isFinishing());
    }
}
