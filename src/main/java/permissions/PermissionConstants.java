/*
 * Holds the permission-name arrays that screens pass when requesting runtime permissions, plus a
 * helper that checks whether every permission in a group is granted.
 */
package permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission groups the screens request, and the base of screens that check them.
 */
public abstract class PermissionConstants extends AppCompatActivity {

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] STORAGE_PERMISSIONS_R = {Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] STORAGE_DOCUMENTS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    public static final String[] NOTIFICATION_PERMISSIONS = {Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Points at the same array as STORAGE_PERMISSIONS_R, not a copy.
     */
    public static final String[] REQUIRED_PERMISSION = STORAGE_PERMISSIONS_R;

    /**
     * Returns false at the first permission that is not granted and true when every one is, so an
     * empty list gives true.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
