package jh;

/** Receives the date and time picked in SchedulePostDialog. */
public interface InputListener {

    /**
     * @param date         the day as "MM/dd/yy"
     * @param time         the time of day as "hh:mm a"
     * @param scheduleDate both as the server takes them, "yyyy-MM-dd HH:mm:ss"
     */
    void onScheduleSelected(String date, String time, String scheduleDate);
}
