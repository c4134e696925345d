/*
 * Wraps a Dialog whose only content is an indeterminate ProgressBar. create builds it, setColor
 * tints the spinner, and show and hide toggle the dialog. Both show and hide check isShowing
 * first, so repeated calls do nothing extra.
 */
package loader;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** A modal loading indicator: a spinner in the theme colour over the screen, not cancellable. */
public class ProgressLoader {

    private final Dialog dialog;
    private final ProgressBar progressBar;

    private ProgressLoader(Activity activity) {
        progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        dialog = new Dialog(activity);
        // The title feature has to be dropped before setContentView, because window features must
        // be requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressBar);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the spinner visible, with no dialog box
            // around it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static ProgressLoader create(Activity activity) {
        return new ProgressLoader(activity);
    }

    public void setColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
