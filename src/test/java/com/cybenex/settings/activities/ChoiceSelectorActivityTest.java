/*
 * Checks multi-select on ChoiceSelectorActivity for a profile field with three options.
 * ProfileOptions builds the field and the launch intent, and the test passes the screen's own
 * launch method in as a lambda. The test taps rows 0, 2 and 0 again: row 0 goes on, row 2 goes on,
 * then row 0 goes off, so only "Music" remains. Menu item 1 then closes the screen, and the result
 * is read from the shadow.
 */
package com.cybenex.settings.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cybenex.users.newmodels.UserProfileAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/** Several choices for a profile field: taps toggle options, Done returns the field with those chosen. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceSelectorActivityTest {

    @Test
    public void tapsToggleOptionsAndDoneReturnsThem() {
        UserProfileAttribute field = ProfileOptions.field("Chess", "Running", "Music");
        // The title "Hobbies" and a null fourth argument are passed through as is; ProfileOptions
        // supplies the host and the launcher.
        Intent intent = ProfileOptions.launchIntent((host, f, l) -> ChoiceSelectorActivity.launch(host, f, "Hobbies", null, l), field);
        ChoiceSelectorActivity screen = Robolectric.buildActivity(ChoiceSelectorActivity.class, intent).setup().get();

        ProfileOptions.tap(screen, 0);
        ProfileOptions.tap(screen, 2);
        // The second tap on row 0 clears it, which is why "Chess" is missing from the result.
        ProfileOptions.tap(screen, 0);
        // A RoboMenuItem with id 1 is passed straight to onOptionsItemSelected, and the result is
        // read right after it.
        screen.onOptionsItemSelected(new RoboMenuItem(1));

        Intent result = Shadows.shadowOf(screen).getResultIntent();
        // A default of 0 makes the check fail if the request code is missing.
        assertEquals(307, result.getIntExtra("activity_result_request_code", 0));
        assertEquals(Arrays.asList("Music"), ProfileOptions.selected(result));
    }
}
