package app.permissions;

import android.Manifest;

/**
 * The runtime permissions the app asks for, grouped by what they are needed for.
 */
public final class Permissions {

    /** Reading pictures and videos from shared storage (up to API 32). */
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Adding an event to the device calendar. */
    public static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    /** Showing notifications (API 33 and later). */
    public static final String[] POST_NOTIFICATIONS = {Manifest.permission.POST_NOTIFICATIONS};

    private Permissions() {
    }
}
