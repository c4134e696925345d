/*
 * Tests GreetingActivity's greeting by hour. `greetAt` moves the default time zone so the local
 * hour is the one chosen, and tearDown restores the zone. shownText waits until the greeting text
 * is filled in.
 */
package com.cybenex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.base.model.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import resources.IdRes;
import testing.Waits;

/** The greeting: the time of day's greeting and the user's name, then the screen closes by itself. */
@RunWith(RobolectricTestRunner.class)
public class GreetingActivityTest {

    /**
     * The zone is captured when the test object is built, before any test changes it.
     */
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(original);
    }

    /** Starts the greeting with the clock moved into a zone where it is now the given hour. */
    private GreetingActivity greetAt(int hour) {
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset falls in -12..11 hours. Example: for hour 5 when UTC is 20, floorMod(5-20+12,
        // 24) - 12 = 9, and 20:00 UTC is 05:00 in UTC+9.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        return Robolectric.buildActivity(GreetingActivity.class).setup().get();
    }

    private String shownText(GreetingActivity activity) {
        TextView text = activity.findViewById(IdRes.tvGreetings);
        Waits.until(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    @Test
    public void greetsByTimeOfDayAndCloses() {
        UserData user = new UserData();
        user.setDisplayName("Dana");
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), user);

        // Hours 5, 18 and 19 give "Good morning", "Good evening" and "Hello", each followed by the
        // saved display name on a new line.
        assertEquals("Good morning\nDana", shownText(greetAt(5)));
        assertEquals("Good evening\nDana", shownText(greetAt(18)));
        GreetingActivity late = greetAt(19);
        assertEquals("Hello\nDana", shownText(late));
        // The second wait runs only if the first one times out, doubling the time allowed for the
        // screen to close itself.
        assertTrue(Waits.until(late::isFinishing) || Waits.until(late::isFinishing));
    }
}
