package utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates as the server sends them (ISO-8601 in UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), parsed, compared and formatted. */
public final class DateUtils {

    public static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String[] SERVER_FORMATS = {SERVER_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private DateUtils() {
    }

    /** Now, in the server's format. */
    public static String getCurrentTimestamp() {
        return utcFormat(SERVER_FORMAT).format(new Date());
    }

    /** The calendar date of a server date, local time, e.g. "12 Mar 2026"; "" when it does not parse. */
    public static String getDate(String serverDate) {
        return formatDate(serverDate, "d MMM yyyy");
    }

    /** Parses a server date (null when empty or not a date). */
    public static Date parse(String serverDate) {
        if (TextUtils.isEmpty(serverDate)) {
            return null;
        }
        for (String pattern : SERVER_FORMATS) {
            try {
                return utcFormat(pattern).parse(serverDate);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /** Reformats a date from one pattern (read as UTC) into another (in local time); "" when it does not parse. */
    public static String convert(String fromPattern, String toPattern, String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            Date parsed = utcFormat(fromPattern).parse(date);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return "";
        }
    }

    /** A server date in the pattern given, local time; "" when it does not parse. */
    public static String formatDate(String serverDate, String pattern) {
        Date date = parse(serverDate);
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** How long ago, e.g. "5 minutes ago", "Yesterday", "12 Mar". */
    public static String formatTime(Context context, String serverDate) {
        Date date = parse(serverDate);
        if (date == null) {
            return "";
        }
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE)
                .toString();
    }

    /** True when the date is after now. */
    public static boolean isUpcoming(String startDate) {
        Date start = parse(startDate);
        return start != null && start.after(new Date());
    }

    /** True when the date is before now. */
    public static boolean isPast(String endDate) {
        Date end = parse(endDate);
        return end != null && end.before(new Date());
    }

    /** True when an event's end has passed. */
    public static boolean isEventEnded(String endDate) {
        return isPast(endDate);
    }

    /** True when now lies between the start and the end. */
    public static boolean isOngoing(String startDate, String endDate) {
        Date start = parse(startDate);
        Date end = parse(endDate);
        Date now = new Date();
        return start != null && end != null && !now.before(start) && !now.after(end);
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
