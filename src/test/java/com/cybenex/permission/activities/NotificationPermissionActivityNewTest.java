/*
 * Checks that allowing notifications on NotificationPermissionActivityNew leads to the
 * notification settings screen. The test taps Allow and reads back the permission the screen asked
 * for. It grants that permission in the shadow application and passes a granted result to
 * onRequestPermissionsResult by hand. Finally it builds AppContentActivity from the intent that
 * followed and waits for its title.
 */
package com.cybenex.permission.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.dashboard.activities.AppContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Waits;

/** Allowing notifications opens the notification settings screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionActivityNewTest {

    @Test
    public void allowingNotificationsOpensTheNotificationSettings() {
        NotificationPermissionActivityNew prompt = Robolectric.buildActivity(NotificationPermissionActivityNew.class).setup().get();
        prompt.findViewById(R.id.btnAllow).performClick();
        // Robolectric records the permission request but never answers it, so the answer is given
        // by hand below.
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        // The grant is made before the callback, so any check of the permission inside the
        // callback agrees with the granted result passed next.
        shadowOf(prompt.getApplication()).grantPermissions(asked);
        prompt.onRequestPermissionsResult(9, asked, new int[] {PackageManager.PERMISSION_GRANTED});

        Intent settings = shadowOf(prompt).getNextStartedActivity();
        // The screen type travels as a serializable extra under "type_to_open_screen".
        assertEquals(AppContentActivity.ScreenType.NOTIFICATION_CONFIGURATION, settings.getSerializableExtra("type_to_open_screen"));
        AppContentActivity screen = Robolectric.buildActivity(AppContentActivity.class, settings).setup().get();

        // The title view may appear only after the screen loads its content, so the test polls for
        // it before reading its text.
        assertTrue(Waits.until(() -> screen.findViewById(R.id.screen_title) != null));
        assertEquals("Notification settings", ((TextView) screen.findViewById(R.id.screen_title)).getText().toString());
    }
}
