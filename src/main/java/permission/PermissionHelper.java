package permission;

import androidx.fragment.app.Fragment;

import app.permissions.Permissions;

/**
 * Asks for the calendar permission on behalf of a fragment. The result reaches the fragment's
 * onRequestPermissionsResult under request code 3 (calendar).
 */
public final class PermissionHelper {

    public static final int REQUEST_CALENDAR = 3;

    private PermissionHelper() {
    }

    public static void request(Fragment fragment) {
        fragment.requestPermissions(Permissions.CALENDAR, REQUEST_CALENDAR);
    }
}
