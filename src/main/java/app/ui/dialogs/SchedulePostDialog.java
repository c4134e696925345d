/*
 * Builds its dialog in code: a DatePicker above a TimePicker inside a ScrollView, both set from
 * the stored schedule or from the current time. newInstance writes the schedule string into the
 * caller's bundle under "schedule_date", and onCreateDialog reads it back and parses it with the
 * server pattern. On the Schedule button, a picked moment that lies in the past is pulled forward
 * to now and then formatted three ways for the listener. Cancel closes the dialog without calling
 * it.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.cybenex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jh.InputListener;

/**
 * Picks the day and time a social post goes out (from now on), starting at the schedule already set. Schedule hands
 * them to the listener as "MM/dd/yy", "hh:mm a" and "yyyy-MM-dd HH:mm:ss".
 */
public class SchedulePostDialog extends DialogFragment {

    private static final String ARG_SCHEDULE_DATE = "schedule_date";
    /**
     * This pattern is used both to read the incoming schedule and to write the last value given to
     * the listener, each time with Locale.US so that digits and AM/PM do not follow the device
     * locale.
     */
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private InputListener listener;

    public static SchedulePostDialog newInstance(Bundle args, String scheduleDate) {
        SchedulePostDialog dialog = new SchedulePostDialog();
        // This writes into the caller's bundle itself, not into a copy.
        args.putString(ARG_SCHEDULE_DATE, scheduleDate);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar start = Calendar.getInstance();
        String scheduleDate = getArguments() == null ? null : getArguments().getString(ARG_SCHEDULE_DATE);
        if (scheduleDate != null && !scheduleDate.isEmpty()) {
            try {
                // A value ending in " 14:30:00" puts the time picker at hour 14, minute 30.
                start.setTime(new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(scheduleDate));
            } catch (ParseException ignored) {
                // an unreadable schedule starts at now
            }
        }
        DatePicker datePicker = new DatePicker(requireContext());
        // Setting the minimum to one second before now keeps today selectable. It limits only the
        // day, so an earlier time on today is caught in the Schedule handler.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = new TimePicker(requireContext());
        // setHour takes the 24-hour value, which is why HOUR_OF_DAY is read here.
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(layout);
        return new AlertDialog.Builder(requireContext())
                .setView(scroll)
                .setPositiveButton(R.string.btn_schedule, (d, which) -> {
                    Calendar picked = Calendar.getInstance();
                    // Seconds are set to 0 so that the server string ends in ":00".
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute(), 0);
                    // A time earlier today, for example 09:00 picked at 10:15, is replaced by now
                    // with the seconds zeroed, so the post is scheduled for 10:15:00.
                    if (picked.getTimeInMillis() < System.currentTimeMillis()) {
                        picked.setTimeInMillis(System.currentTimeMillis());
                        picked.set(Calendar.SECOND, 0);
                    }
                    if (listener != null) {
                        // For example, a picked time of 14:05 gives "02:05 PM" as the time string,
                        // and the server string ends in "14:05:00".
                        listener.onScheduleSelected(
                                new SimpleDateFormat("MM/dd/yy", Locale.US).format(picked.getTime()),
                                new SimpleDateFormat("hh:mm a", Locale.US).format(picked.getTime()),
                                new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(picked.getTime()));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
