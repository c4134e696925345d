package scanner;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.cybenex.dashboard.activities.AppContentActivity;

/**
 * Opens the code scanner. The scanner answers RESULT_OK with the code in "qrCodeData" and hands back
 * "activity_result_request_code" (REQUEST_CODE), which the caller's result handler checks.
 */
public final class QrScannerLauncher {

    public static final String ACTION_SCAN = "com.cybenex.action.SCAN_CODE";
    public static final int REQUEST_CODE = 49374;

    private QrScannerLauncher() {
    }

    /** Opens the scanner; its result goes to the activity's result launcher. */
    public static void launch(AppContentActivity activity) {
        launch(activity, activity.activityResultLauncher);
    }

    public static void launch(Context context, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(ACTION_SCAN).setPackage(context.getPackageName())
                .putExtra("activity_result_request_code", REQUEST_CODE);
        launcher.launch(intent);
    }
}
