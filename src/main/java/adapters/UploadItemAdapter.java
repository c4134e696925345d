package adapters;

/** Upload progress items; its listener is told when the upload dialog is dismissed or the user asks to leave. */
public final class UploadItemAdapter {

    private UploadItemAdapter() {
    }

    /** Told when the upload dialog goes away and when the user asks to leave the screen. */
    public interface UploadItemListener {
        void onUploadDialogDismissed();

        void onExitRequested();
    }
}
