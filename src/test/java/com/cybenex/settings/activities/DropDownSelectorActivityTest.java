/*
 * Checks single-select on DropDownSelectorActivity for a three-option field. Option 0 is marked
 * selected before launch. One tap on row 1 must then finish the screen with RESULT_OK and return
 * only "Support", with request code 306 in the result.
 */
package com.cybenex.settings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cybenex.users.newmodels.UserProfileAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

/** Single choice for a profile field: one tap picks the option, clears the one picked before, and returns. */
@RunWith(RobolectricTestRunner.class)
public class DropDownSelectorActivityTest {

    @Test
    public void tapPicksOneOptionAndReturnsTheField() {
        UserProfileAttribute field = ProfileOptions.field("Sales", "Support", "Finance");
        // The pre-selection lets the test show that a new tap clears the earlier pick.
        field.getOptions().get(0).setSelected(true);
        Intent intent = ProfileOptions.launchIntent((host, f, l) -> DropDownSelectorActivity.launch(host, f, "Team", "Pick one", l), field);
        DropDownSelectorActivity screen = Robolectric.buildActivity(DropDownSelectorActivity.class, intent).setup().get();

        // No Done step is needed: this single tap finishes the screen.
        ProfileOptions.tap(screen, 1);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals(306, result.getIntExtra("activity_result_request_code", 0));
        // A singleton list proves that "Sales" was cleared, not just that "Support" was added.
        assertEquals(Collections.singletonList("Support"), ProfileOptions.selected(result));
    }
}
