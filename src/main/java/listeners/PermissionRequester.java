package listeners;

/**
 * Implemented by the screen that hosts a dialog, so the dialog can have the screen ask for
 * permissions and receive the result.
 */
public interface PermissionRequester {

    void checkAndRequestPermissions(String[] permissions, int requestCode);
}
