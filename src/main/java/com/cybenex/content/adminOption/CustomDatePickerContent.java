/*
 * A date field that lets the user pick a day, stores it as that day at 23:59:59, and formats it
 * for the server. init inflates the layout and wires the tap, which is ignored unless
 * pickerEnabled is true. pickDate opens the dialog, and its callback fills the date and the
 * visible text. getDateValue then formats the stored Calendar as a UTC string. Nothing is sent
 * anywhere from here.
 */
package com.cybenex.content.adminOption;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import utils.DateUtils;

/** A labelled date field (featured until, expiry); tapping it opens a date picker while pickerEnabled. */
public class CustomDatePickerContent extends LinearLayout {
    /**
     * Read at tap time, not at init, so a host can turn the picker on or off at any point after
     * the view is built.
     */
    public boolean pickerEnabled;
    private TextView label;
    private TextView dateText;
    /**
     * Null until the user confirms a day; getDateValue returns "" while it is null.
     */
    private Calendar date;

    public CustomDatePickerContent(Context context) {
        super(context);
        init(context);
    }

    public CustomDatePickerContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.v3_view_date_picker, this);
        label = findViewById(R.id.v3_date_label);
        dateText = findViewById(R.id.v3_date_value);
        dateText.setOnClickListener(v -> {
            if (pickerEnabled) {
                pickDate();
            }
        });
    }

    public TextView getTvLabel() {
        return label;
    }

    /** The picked date (end of that day, UTC) in the server's format, or "" when none was picked. */
    public String getDateValue() {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.SERVER_FORMAT, Locale.US);
        // The Calendar holds local 23:59:59, and this shifts it by the device offset. On a UTC+2
        // device it comes out as 21:59:59 UTC on the same day.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date.getTime());
    }

    private void pickDate() {
        // The dialog opens on the last picked day, or on today if nothing has been picked yet.
        Calendar start = date == null ? Calendar.getInstance() : date;
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day, 23, 59, 59);
            // set(year, month, day, h, m, s) leaves the milliseconds of getInstance() untouched,
            // so they are cleared here to keep the value on a whole second.
            picked.set(Calendar.MILLISECOND, 0);
            date = picked;
            dateText.setText(DateFormat.getMediumDateFormat(getContext()).format(picked.getTime()));
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // Days before the current moment cannot be chosen. Today can still be picked, since the
        // stored time is 23:59:59.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        dialog.show();
    }
}
