/*
 * A reminder option with a switch that reveals the audience choice and a date-and-time field.
 * Tapping the field chains two dialogs: a date picker, then a time picker opened from its
 * callback. Only confirming the second one stores reminderDate and updates the text. The getters
 * translate the radio choice to TYPE_NOT_VIEWED or TYPE_EVERYONE and format the stored moment in
 * UTC, or return "" when nothing is set.
 */
package com.cybenex.content.adminOption;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.cybenex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import utils.DateUtils;

/**
 * A reminder (push or email) for a post: a switch that opens reminderLayout with who is reminded
 * (type 1: users who have not viewed the post, 2: all targeted users) and when (date and time).
 */
public class CustomViewForContentPushNotiReminderAdmin extends LinearLayout {
    /**
     * Returned whenever the "everyone" button is not checked, including when no button is checked
     * at all.
     */
    public static final int TYPE_NOT_VIEWED = 1;
    public static final int TYPE_EVERYONE = 2;

    public View reminderLayout;
    private SwitchCompat reminderSwitch;
    private RadioGroup typeGroup;
    private TextView dateText;
    /**
     * Stays null until both dialogs are confirmed, and keeps its previous value if the time dialog
     * is dismissed.
     */
    private Calendar reminderDate;

    public CustomViewForContentPushNotiReminderAdmin(Context context) {
        super(context);
        init(context);
    }

    public CustomViewForContentPushNotiReminderAdmin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.c1_view_push_reminder_admin, this);
        reminderSwitch = findViewById(R.id.c1_reminder_switch);
        reminderLayout = findViewById(R.id.c1_reminder_layout);
        typeGroup = findViewById(R.id.c1_reminder_type);
        dateText = findViewById(R.id.c1_reminder_date);
        reminderSwitch.setOnCheckedChangeListener((button, checked) -> reminderLayout.setVisibility(checked ? VISIBLE : GONE));
        dateText.setOnClickListener(v -> pickDate());
    }

    public void setNotiPublishTitle(String title) {
        reminderSwitch.setText(title);
    }

    public int getReminderType() {
        // getCheckedRadioButtonId is -1 with nothing checked, which also falls through to
        // TYPE_NOT_VIEWED.
        return typeGroup.getCheckedRadioButtonId() == R.id.c1_reminder_everyone ? TYPE_EVERYONE : TYPE_NOT_VIEWED;
    }

    /** The chosen date and time in the server's format (UTC), or "" when none was picked. */
    public String getSendReminderDate() {
        if (reminderDate == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.SERVER_FORMAT, Locale.US);
        // Converts the local choice to UTC. For example, 09:30 on a UTC+05:30 device is formatted
        // as 04:00 UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(reminderDate.getTime());
    }

    private void pickDate() {
        // Both dialogs start from the saved reminder if there is one, otherwise from now, for both
        // the day and the hour and minute.
        Calendar start = reminderDate == null ? Calendar.getInstance() : reminderDate;
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // Only the day fields change here; the hour and minute from getInstance() stay until
            // the time dialog overwrites them.
            picked.set(year, month, day);
            new TimePickerDialog(getContext(), (timePicker, hour, minute) -> {
                picked.set(Calendar.HOUR_OF_DAY, hour);
                picked.set(Calendar.MINUTE, minute);
                picked.set(Calendar.SECOND, 0);
                picked.set(Calendar.MILLISECOND, 0);
                // Assigned inside the time callback, so choosing a day alone never changes the
                // stored reminder.
                reminderDate = picked;
                dateText.setText(DateFormat.getMediumDateFormat(getContext()).format(picked.getTime()) + " "
                        + DateFormat.getTimeFormat(getContext()).format(picked.getTime()));
            }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // This limits only the day. A time earlier than now can still be chosen when today is
        // picked.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        dialog.show();
    }
}
