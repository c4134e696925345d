/*
 * Builds a calendar insert intent from a Content item and starts it, so the user confirms the
 * entry in their calendar app; start and end go through DateUtils.parse, which reads them as UTC.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.cybenex.content.new_models.Content;

import java.util.Date;

/** Hands content to other apps: an event into the user's calendar. */
public final class ShareHelper {

    private ShareHelper() {
    }

    /** Opens the calendar app with a new entry for the event: title, description, venue, start and end. */
    public static void addEventToCalendar(Context context, Content content) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, content.getTitle());
        if (!TextUtils.isEmpty(content.getDescription())) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, content.getDescription());
        }
        if (!TextUtils.isEmpty(content.getVenue())) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, content.getVenue());
        }
        // A date that is empty or matches none of DateUtils' patterns parses to null, and the
        // intent is then sent without that time.
        Date start = DateUtils.parse(content.getStartDate());
        Date end = DateUtils.parse(content.getEndDate());
        if (start != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
        }
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK; from an Activity the calendar opens in the current
        // task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
