package permissions;

/**
 * Told when a requested permission has been granted, with the request code it was asked under.
 */
public interface PermissionCallback {

    void onPermissionGranted(int requestCode);
}
